/*
 * Keeps an in-memory list of stock records behind a lazily created singleton and answers lookups
 * by member, group, user and stock code. The list is a static field shared by every caller. Reads
 * and writes of its contents synchronize on LOCK, while hasRecords checks it without locking.
 * replaceRecords installs a list, query and queryByKey copy matching entries into fresh lists, and
 * mergeAsync overwrites matching entries on a background thread. Every element is cast to
 * StockRecord, so the list must hold only that type.
 */
package app.prefs2;

import android.text.TextUtils;

import java.util.ArrayList;

import app.db.model.StockRecord;
import app.model.DualValue;

/**
 * 紀錄儲存， 單例模式 以 "getInstance()" 來取得實體物件
 *
 */
public class RecordCache
{
    // 單例instance
    private static RecordCache instance;
    /**
     * Static, so creating the instance in the constructor resets it for every caller.
     */
    private static ArrayList<DualValue> records;
    private static final Object LOCK = new Object();
    
    // 建構子為private
    private RecordCache()
    {
        // The cache starts empty; query and mergeAsync do nothing useful until replaceRecords
        // supplies a list.
        RecordCache.records = new ArrayList<DualValue>();
    }
    
    // 以 getInstance 取得實體
    public static RecordCache getInstance()
    {
        // The unsynchronized check skips locking once the instance exists; the second check inside
        // the lock stops two threads both constructing it.
        if ( RecordCache.instance == null )
        {
            synchronized (RecordCache.class)
            {
                if ( RecordCache.instance == null )
                {
                    RecordCache.instance = new RecordCache();
                }
            }
        }
        return RecordCache.instance;
    }
    
    /**
     * The returned list is new, but it holds the same record objects as the cache, so changes to
     * them show in the cache.
     */
    public ArrayList<DualValue> query( String memberId, String groupId, String user )
    {
        ArrayList<DualValue> dbRecords = new ArrayList<DualValue>();
        
        if ( this.hasRecords() == false )
        {
            return dbRecords;
        }
        
        synchronized (RecordCache.LOCK)
        {
            for ( final DualValue dv : RecordCache.records )
            {
                StockRecord record = (StockRecord) dv;
                if ( record.matchesKeyAndGroup( memberId, groupId, user ) )
                {
                    dbRecords.add( record );
                }
            }
        }
        
        return dbRecords;
    }
    
    public ArrayList<DualValue> queryByKey( String memberId, String groupId, String userId,
                                            String stkCode )
    {
        ArrayList<DualValue> dbRecords = new ArrayList<DualValue>();
        
        if ( this.hasRecords() == false )
        {
            return dbRecords;
        }
        
        // An empty stock code matches nothing, so the scan is skipped.
        if ( TextUtils.isEmpty( stkCode ) )
        {
            return dbRecords;
        }
        
        synchronized (RecordCache.LOCK)
        {
            for ( final DualValue dv : RecordCache.records )
            {
                StockRecord record = (StockRecord) dv;
                if ( record.matchesKeyAndGroup( memberId, groupId, userId )
                     && record.getStkCode().equals( stkCode ) )
                {
                    dbRecords.add( record );
                }
            }
        }
        
        return dbRecords;
    }
    
    public boolean hasRecords()
    {
        // Also false after replaceRecords(null), which makes every query return an empty list.
        return ( RecordCache.records != null && RecordCache.records.isEmpty() == false );
    }
    
    public void clear()
    {
        synchronized (RecordCache.LOCK)
        {
            RecordCache.records.clear();
        }
    }
    
    /**
     * Returns at once, before the merge runs, so a query made right after may still see old
     * entries.
     */
    public void mergeAsync( final ArrayList<DualValue> newRecords )
    {
        // With an empty cache there is nothing to overwrite, so the new records are ignored rather
        // than added.
        if ( this.hasRecords() == false )
        {
            return;
        }
        
        // A null list empties the cache on the calling thread.
        if ( newRecords == null )
        {
            this.clear();
            return;
        }
        
        new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                synchronized (RecordCache.LOCK)
                {
                    // Each new record replaces only the first cached record it matches; new
                    // records with no match are dropped. Example: cache [A, B, C] and new [B', D]
                    // gives [A, B', C].
                    for ( int i = 0; i < newRecords.size(); ++i )
                    {
                        StockRecord newRecord = (StockRecord) newRecords.get( i );
                        
                        for ( int j = 0; j < RecordCache.records.size(); ++j )
                        {
                            StockRecord cacheRecord = (StockRecord) RecordCache.records.get( j );
                            
                            if ( newRecord.matches( cacheRecord ) )
                            {
                                RecordCache.records.set( j, newRecord );
                                break;
                            }
                        }
                    }
                }
            }
        }).start();
    }
    
    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to it change
     * the cache.
     */
    public ArrayList<DualValue> replaceRecords( ArrayList<DualValue> newRecords )
    {
        synchronized (RecordCache.LOCK)
        {
            RecordCache.records = newRecords;
            return newRecords;
        }
    }
    
}
