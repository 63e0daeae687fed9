// Stand-in for the host platform: an open form. It reads the form's metadata (a .properties file naming its
// plugins and fields), runs its plugins' events, keeps what a person would see on it, and offers, as methods,
// what a person does on it.
package kd.bos.mvc;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.Metadata;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class FormView implements IFormView {
    /** Metadata keys that describe the form; the others are its fields. */
    private static final List<String> FORM_KEYS = Arrays.asList("plugins", "listplugins", "entity", "billparameter");
    private final Properties meta = new Properties();
    private final FormShowParameter parameter;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final DataModel model;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private String confirm;
    private ConfirmCallBackListener confirmListener;
    private String confirmValue;
    private Object returnData;
    private boolean closed;
    private String cancelMessage;

    protected FormView(FormShowParameter parameter, String pluginsKey) {
        this.parameter = parameter;
        try (Reader in = new InputStreamReader(
                FormView.class.getResourceAsStream("/" + parameter.getFormId() + ".properties"), StandardCharsets.UTF_8)) {
            meta.load(in);
            for (String name : meta.getProperty(pluginsKey, "").split(",")) {
                if (!name.trim().isEmpty()) {
                    AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(name.trim()).newInstance();
                    plugin.setView(this);
                    plugins.add(plugin);
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot open form " + parameter.getFormId(), e);
        }
        Properties fields = new Properties();
        meta.stringPropertyNames().stream().filter(k -> !FORM_KEYS.contains(k))
                .forEach(k -> fields.setProperty(k, meta.getProperty(k)));
        Object pk = parameter.getPkId();
        model = new DataModel(this, fields, getEntityId(), pk == null ? null : BusinessDataServiceHelper.loadSingle(pk, getEntityId()));
        if (pk == null && model.types.containsKey("org")) {
            model.beginInit();
            model.setValue("org", RequestContext.get().getOrgId());
            model.endInit();
        }
        model.types.forEach((key, type) -> controls.put(key, "toolbar".equals(type) ? new Toolbar(key)
                : DataModel.PLAIN.contains(type) ? new Control(key) : new BasedataEdit(key)));
        model.entries.forEach(entry -> controls.put(entry, new EntryGrid(entry)));
    }

    /** Opens a new form (pk null) or a record of the store. */
    public static FormView open(String formId, Object pk) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        return open(parameter);
    }

    public static FormView open(FormShowParameter parameter) {
        FormView view = new FormView(parameter, "plugins");
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        view.fire(p -> p.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            view.cancelMessage = preOpen.getCancelMessage();
            return view;
        }
        EventObject e = new EventObject(view);
        view.fire(AbstractFormPlugin::initialize);
        view.fire(p -> p.registerListener(e));
        // Only a new form gets afterCreateNewData in this stub; a record opened by pk gets no
        // afterLoadData, unlike the host platform, which raises that event after loading an
        // existing record.
        if (parameter.getPkId() == null) {
            view.fire(p -> p.afterCreateNewData(e));
        }
        view.fire(p -> p.beforeBindData(e));
        view.fire(p -> p.afterBindData(e));
        view.updateView();
        return view;
    }

    protected void fire(Consumer<AbstractFormPlugin> event) {
        plugins.forEach(event);
    }

    // What a person does on the form.

    public void click(String key) {
        Control control = controls.get(key);
        EventObject e = new EventObject(control);
        control.getListeners().forEach(l -> ((ClickListener) l).click(e));
    }

    public void clickItem(String toolbar, String itemKey) {
        List<Object> listeners = controls.get(toolbar).getListeners();
        BeforeItemClickEvent before = new BeforeItemClickEvent(itemKey);
        listeners.forEach(l -> ((AbstractFormPlugin) l).beforeItemClick(before));
        if (!before.isCancel()) {
            ItemClickEvent click = new ItemClickEvent(itemKey);
            listeners.forEach(l -> ((AbstractFormPlugin) l).itemClick(click));
        }
    }

    /** Opens the F7 list of a basedata field: its parameter, or null when a plugin cancels it. */
    public ListShowParameter showF7(String key) {
        ListShowParameter list = new ListShowParameter();
        list.setBillFormId(model.types.get(key));
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(new Metadata(key), list);
        controls.get(key).getListeners().forEach(l -> ((BeforeF7SelectListener) l).beforeF7Select(e));
        return e.isCancel() ? null : list;
    }

    public void clickRow(String grid, int row) {
        model.setEntryCurrentRowIndex(grid, row);
        RowClickEvent e = new RowClickEvent(controls.get(grid), row);
        controls.get(grid).getListeners().forEach(l -> ((RowClickEventListener) l).entryRowClick(e));
    }

    public void deleteRows(String entry, int... rows) {
        BeforeDeleteRowEventArgs e = new BeforeDeleteRowEventArgs(new Metadata(entry), rows);
        fire(p -> p.beforeDeleteRow(e));
        DynamicObjectCollection entryRows = model.getEntryEntity(entry);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        // The rows go without an afterDeleteRow event in this stub, unlike the host platform,
        // which tells plugins after entry rows are deleted.
        for (int i = sorted.length - 1; i >= 0; i--) {
            entryRows.remove(sorted[i]);
        }
    }

    /** Runs an operation. Saving a bill parameter form stores its fields as that bill's parameters. */
    public void operate(String operateKey) {
        BeforeDoOperationEventArgs e = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        fire(p -> p.beforeDoOperation(e));
        // A cancel set in beforeDoOperation is not read in this stub, so a save of bill parameters
        // still runs and no afterDoOperation follows; the host platform stops a cancelled
        // operation and calls afterDoOperation on the ones it runs.
        String billFormId = meta.getProperty("billparameter");
        if ("save".equals(operateKey) && billFormId != null) {
            model.types.keySet().forEach(key -> SystemParamServiceHelper.setBillParameter(billFormId, key, model.getValue(key)));
        }
    }

    public void answer(boolean yes) {
        ConfirmCallBackListener listener = confirmListener;
        confirm = null;
        confirmListener = null;
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(listener.getCallBackId(),
                yes ? MessageBoxResult.Yes : MessageBoxResult.No, confirmValue);
        if (listener.getPlugin() != null) {
            listener.getPlugin().confirmCallBack(e);
        } else {
            fire(p -> p.confirmCallBack(e));
        }
    }

    // What a person sees on the form.

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public List<String> getTips() {
        return tips;
    }

    public List<String> getErrors() {
        return errors;
    }

    public String getConfirm() {
        return confirm;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** Whether a field was enabled or locked, on a row or, for row -1, on the header; null when never set. */
    public Boolean getEnable(String key, int row) {
        return enabled.get(key + "#" + row);
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    // The view as its plugins see it.

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getEntityId() {
        return meta.getProperty("entity", parameter.getFormId());
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    @Override
    public void close() {
        closed = true;
        if (parameter.getCloseCallBack() != null) {
            parameter.getCloseCallBack().getPlugin()
                    .closedCallBack(new ClosedCallBackEvent(parameter.getCloseCallBack().getActionId(), returnData));
        }
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener) {
        showConfirm(message, detail, options, type, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        confirm = message;
        confirmListener = listener;
        confirmValue = customValue;
    }

    /** Refreshes the page: binds each grid's rows again. */
    @Override
    public void updateView() {
        for (Control control : controls.values()) {
            if (control instanceof EntryGrid) {
                List<RowDataEntity> rows = new ArrayList<>();
                for (int i = 0; i < model.getEntryRowCount(control.getKey()); i++) {
                    rows.add(new RowDataEntity(i));
                }
                EntryGridBindDataEvent bind = new EntryGridBindDataEvent(rows);
                ((EntryGrid) control).getBindListeners().forEach(l -> l.entryGridBindData(bind));
            }
        }
    }

    // Otherwise the stand-in has nothing to refresh: what it shows is read from the model.

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int row) {
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        setEnable(enable, -1, keys);
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, enable);
        }
    }

    @Override
    public void showForm(FormShowParameter form) {
        // The form is only added to shownForms in this stub; the host platform opens it.
        shownForms.add(form);
    }
}
