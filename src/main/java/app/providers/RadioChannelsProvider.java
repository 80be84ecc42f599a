package app.providers;

import android.database.sqlite.SQLiteOpenHelper;

import bratania.android.simpleprovider.SimpleProvider;

public class RadioChannelsProvider extends SimpleProvider {

    public static class RadioChannels {
    }// RadioChannels

    public static class PodcastEpisodes {
    }// PodcastEpisodes

    @Override
    protected SQLiteOpenHelper onCreateOpenHelper() {
        return null;
    }// onCreateOpenHelper()

}// RadioChannelsProvider
