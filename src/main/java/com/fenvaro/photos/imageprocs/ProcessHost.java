package com.fenvaro.photos.imageprocs;

/**
 * The side that asks for a save: it gives the edit as JSON and the means to rebuild and draw it,
 * the save settings, and hears the progress and the result.
 */
public interface ProcessHost {
    String getStateJson();

    StateSerializer getSerializer();

    CollageView getCollageView();

    SaveConfig getSaveConfig();

    SaveListener getSaveListener();

    void publishProgress(int progress);
}
