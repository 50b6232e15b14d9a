/*
 * Base class for the platform extension, kept as one lazily built PlatformExtEntity. init and
 * onStart store the activity and game interface for subclasses, and the abstract members are the
 * activity callbacks and game services that each build's extension must supply.
 */
package com.minelor.GamePlatformExt;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * The platform's services as the game sees them. getInstance makes the one extension of this
 * build, which GameActivity initialises.
 */
public abstract class PlatformExtInterface {
    /**
     * Created on the first getInstance call and kept, so everything stored by init and onStart is
     * shared by all callers.
     */
    private static PlatformExtInterface instance = null;

    protected Activity mActivity = null;
    protected PlatformExtGameInterface mGameInterface = null;

    public static PlatformExtInterface getInstance() {
        if (instance == null) {
            instance = new PlatformExtEntity();
        }
        return instance;
    }

    /**
     * The base ignores arg and always reports success.
     */
    public boolean init(Map<String, String> arg, Activity activity) {
        mActivity = activity;
        return true;
    }

    /**
     * An override that skips super leaves mGameInterface null and mActivity as init set it.
     */
    public void onStart(Activity activity, PlatformExtGameInterface gameinterface) {
        mActivity = activity;
        mGameInterface = gameinterface;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void onStop() {
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onDestroy();

    public abstract void RecordGameInfo(String Info);

    public abstract void ShowAchievement();

    public abstract void ShowLeaderBoard();

    public abstract void SubmitLeaderBoard(String LeaderBoardID, int machineScore);

    public abstract void UnlockAchievement(String AchievementID);

    public abstract void setProductList(String jsonString);
}
