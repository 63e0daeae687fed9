// Stand-in for the host platform: the data model of an open form: one data entity with typed defaults, its
// entries and their current rows. A basedata field holds the referenced record from the store.
package kd.bos.mvc;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.Metadata;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel implements IDataModel {
    static final List<String> PLAIN = Arrays.asList("text", "boolean", "decimal", "long", "date", "toolbar", "button");
    private final FormView view;
    /** Each field's type: a plain type or, for a basedata field, the entity it refers to. */
    final Map<String, String> types = new HashMap<>();
    /** The entry that holds each field or subentry; the header's hold none. */
    private final Map<String, String> owners = new HashMap<>();
    final Set<String> entries = new LinkedHashSet<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject entity;
    private boolean initializing;

    DataModel(FormView view, Properties fields, String entityName, DynamicObject record) {
        this.view = view;
        for (String key : fields.stringPropertyNames()) {
            String[] path = key.split("\\.");
            for (int i = 0; i < path.length; i++) {
                owners.put(path[i], i == 0 ? null : path[i - 1]);
            }
            entries.addAll(Arrays.asList(path).subList(0, path.length - 1));
            types.put(path[path.length - 1], fields.getProperty(key));
        }
        entity = record != null ? record : new DynamicObject(entityName);
        fill(entity, null);
    }

    private void fill(DynamicObject object, String holder) {
        for (Map.Entry<String, String> owner : owners.entrySet()) {
            String key = owner.getKey();
            if (!Objects.equals(owner.getValue(), holder)) {
                continue;
            }
            if (entries.contains(key)) {
                object.getDynamicObjectCollection(key).forEach(row -> fill(row, key));
            } else if (object.get(key) == null) {
                String type = types.get(key);
                object.set(key, "text".equals(type) ? "" : "boolean".equals(type) ? Boolean.FALSE
                        : "decimal".equals(type) ? BigDecimal.ZERO : null);
            }
        }
    }

    private DynamicObject holder(String key, int row) {
        String entry = owners.get(key);
        if (entry == null) {
            return entity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, getEntryCurrentRowIndex(owners.get(key)));
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject holder = holder(key, row);
        return holder == null ? null : holder.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, getEntryCurrentRowIndex(owners.get(key)));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject holder = holder(key, row);
        String type = types.get(key);
        Object newValue = value == null || value instanceof DynamicObject || PLAIN.contains(type) ? value
                : BusinessDataServiceHelper.loadSingle(value, type);
        Object oldValue = holder.get(key);
        holder.set(key, newValue);
        if (!initializing) {
            PropertyChangedArgs args = new PropertyChangedArgs(new Metadata(key),
                    new ChangeData[]{new ChangeData(row, newValue, oldValue)});
            view.fire(p -> p.propertyChanged(args));
        }
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    /** The rows of an entry; a subentry's are those under its entry's current row. */
    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        DynamicObject holder = holder(entry, getEntryCurrentRowIndex(owners.get(entry)));
        return holder == null ? new DynamicObjectCollection() : holder.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getDataEntity() {
        return entity;
    }

    /**
     * The includeEntries argument is ignored in this stub, which always returns the one entity
     * with its entry rows in it; the host platform uses the flag to decide whether entry rows are
     * loaded into the returned entity.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return entity;
    }

    @Override
    public Metadata getDataEntityType() {
        return entity.getDataEntityType();
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
    }

    @Override
    public int createNewEntryRow(String entry) {
        DynamicObject row = new DynamicObject(entry);
        fill(row, entry);
        DynamicObjectCollection rows = getEntryEntity(entry);
        rows.add(row);
        currentRows.put(entry, rows.size() - 1);
        return rows.size() - 1;
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, 0);
    }

    void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }
}
