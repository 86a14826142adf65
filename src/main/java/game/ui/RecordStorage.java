/*
 * Holds one MIDP record store opened by name and leaves reading and creating its records to
 * subclasses through readRecords and createRecords. Both open and checkEmpty open the store and
 * replace the recordStore reference, and close closes it once. Any failure is rethrown as a plain
 * Exception whose message is the store name followed by the original exception.
 */
package game.ui;

import javax.microedition.rms.RecordStore;

public abstract class RecordStorage
{
    public RecordStorage(String name)
    {
        recordName = name;
    }

    // Opens the store; reads existing records if asked, or creates them when the store is empty.
    public final void open(boolean loadExisting)
        throws Exception
    {
        try
        {
            // The true flag creates a missing store, so a first run reaches the empty branch and
            // createRecords. When records exist and loadExisting is false, nothing is read.
            recordStore = RecordStore.openRecordStore(recordName, true);
            if(recordStore.getNumRecords() > 0)
            {
                if(loadExisting)
                    readRecords();
            } else
            {
                createRecords();
            }
        }
        catch(Exception e)
        {
            // Rewrapping drops the original type and stack trace, so callers can inspect only the
            // message.
            throw new Exception((new StringBuffer()).append(recordName).append("").append(e).toString());
        }
    }

    public final void checkEmpty()
        throws Exception
    {
        try
        {
            recordStore = RecordStore.openRecordStore(recordName, true);
            // Only sets noRecords from the record count, true for zero, without reading any data.
            if(recordStore.getNumRecords() <= 0)
            {
                noRecords = true;
            } else
            {
                noRecords = false;
            }
        }
        catch(Exception e)
        {
            throw new Exception((new StringBuffer()).append(recordName).append("").append(e).toString());
        }
    }

    public final void close()
        throws Exception
    {
        // With no store opened, close does nothing. MIDP counts opens, so a store opened by both
        // open and checkEmpty stays open until closed once for each.
        if(recordStore != null)
            try
            {
                recordStore.closeRecordStore();
            }
            catch(Exception e)
            {
                throw new Exception((new StringBuffer()).append(recordName).append("").append(e).toString());
            }
    }

    public String recordName;
    public RecordStore recordStore;
    public boolean noRecords;

    public abstract void readRecords()
        throws Exception;

    public abstract void createRecords()
        throws Exception;
}
