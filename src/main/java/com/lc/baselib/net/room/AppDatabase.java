/*
 * Room database with CommonStr as its only table, at schema version 1.
 */
package com.lc.baselib.net.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {CommonStr.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
}
