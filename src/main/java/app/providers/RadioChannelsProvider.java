/*
 * Creates the SQLite database behind the app's content provider, with five tables. Other classes
 * pass the empty nested classes to SimpleContract to pick a table. The helper builds version 1 of
 * the schema, and its onUpgrade is empty.
 */
package app.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bratania.android.simpleprovider.SimpleProvider;

/**
 * The app's tables; each nested class names one (see SimpleContract).
 */
public class RadioChannelsProvider extends SimpleProvider {

    public static class Regions {
    }// Regions

    public static class RadioChannels {
    }// RadioChannels

    public static class Podcasts {
    }// Podcasts

    public static class PodcastEpisodes {
    }// PodcastEpisodes

    public static class Schedules {
    }// Schedules

    @Override
    protected SQLiteOpenHelper onCreateOpenHelper() {
        return new SQLiteOpenHelper(getContext(), "radio_channels.db", null, 1) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE regions (_id INTEGER PRIMARY KEY, display_name TEXT)");
                // channel_id is UNIQUE and separate from _id; schedules and play requests refer to
                // channels by channel_id. A last_played of 0 means never played, and the recent
                // and schedule queries filter those rows out.
                db.execSQL("CREATE TABLE radio_channels (_id INTEGER PRIMARY KEY, channel_id INTEGER UNIQUE, "
                        + "region_id INTEGER, display_name TEXT, stream_url TEXT, logo_url TEXT, "
                        + "favorite INTEGER DEFAULT 0, last_played INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE podcasts (_id INTEGER PRIMARY KEY, title TEXT, feed_url TEXT)");
                db.execSQL("CREATE TABLE podcast_episodes (_id INTEGER PRIMARY KEY, podcast_id INTEGER, title TEXT, "
                        + "audio_url TEXT, favorite INTEGER DEFAULT 0)");
                // A row holds only a channel and a time of day; the alarm itself lives in
                // AlarmManager, keyed by the row's _id.
                db.execSQL("CREATE TABLE schedules (_id INTEGER PRIMARY KEY, channel_id INTEGER, hour INTEGER, "
                        + "minute INTEGER)");
            }// onCreate()

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }// onUpgrade()

        };
    }// onCreateOpenHelper()

}// RadioChannelsProvider
