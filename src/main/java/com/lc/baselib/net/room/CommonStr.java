/*
 * Room row with a generated id and a key column that a unique index forbids repeating.
 */
package com.lc.baselib.net.room;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "commonStr", indices = {@Index(value = {"key"}, unique = true)})
public class CommonStr {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String key;
}
