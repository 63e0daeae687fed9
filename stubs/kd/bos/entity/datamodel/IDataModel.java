// Stand-in for the host platform: the data model of an open form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.Metadata;

public interface IDataModel {
    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    void beginInit();

    void endInit();

    int getEntryRowCount(String entry);

    DynamicObjectCollection getEntryEntity(String entry);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    Metadata getDataEntityType();

    void deleteEntryData(String entry);

    int createNewEntryRow(String entry);

    int getEntryCurrentRowIndex(String entry);
}
