import javax.microedition.rms.RecordStore;

/**
 * The game's saved record: the first record of a named record store, kept as text. A store that
 * cannot be opened or read reads as an empty text.
 */
class SaveStore {

    private RecordStore store;

    SaveStore(String name) {
        try {
            // Opened with create set, so a first start makes the store. If opening fails, store
            // stays null and every call below ends in its catch.
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception ex) {
        }
    }

    int recordCount() {
        try {
            return store.getNumRecords();
        } catch (Exception ex) {
            return 0;
        }
    }

    void addRecord(String text) {
        try {
            byte[] bytes = text.getBytes();
            store.addRecord(bytes, 0, bytes.length);
        } catch (Exception ex) {
        }
    }

    String readRecord() {
        try {
            // Record IDs start at 1. An empty store throws here and reads as empty text.
            return new String(store.getRecord(1));
        } catch (Exception ex) {
            return "";
        }
    }

    void setRecord(String text) {
        try {
            byte[] bytes = text.getBytes();
            // Fails silently unless record 1 exists; in an empty store, addRecord makes it.
            store.setRecord(1, bytes, 0, bytes.length);
        } catch (Exception ex) {
        }
    }

    void close() {
        try {
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }
}
