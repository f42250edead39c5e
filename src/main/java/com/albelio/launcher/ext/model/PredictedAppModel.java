/*
 * Builds a predicted-app entry by copying the ranking fields of an AppSortModel and adding the
 * prediction slot and its type.
 */
package com.albelio.launcher.ext.model;

import com.albelio.launcher.smartbar.RecommendAppsManager;

public class PredictedAppModel extends AppSortModel {

    /**
     * The index of the predicted result.
     */
    public int mPredictIndex;

    /**
     * The real index of this predicted result.
     */
    public int mRealIndex;

    /**
     * {@code PreType} object that represent type of the current predicted result.
     */
    public RecommendAppsManager.PreType mPredictType;

    /**
     * Copies the source fields one by one, so any AppSortModel field not assigned here keeps its
     * default. mRealIndex starts at 0 and mPredictType at GLOBAL, whatever the source holds; only
     * mPredictIndex comes from the caller.
     */
    public static PredictedAppModel fromSortModel(AppSortModel model, int predictIndex) {
        PredictedAppModel predictedAppModel = new PredictedAppModel();
        predictedAppModel.appLabel = model.appLabel;
        predictedAppModel.pkgName = model.pkgName;
        predictedAppModel.clsName = model.clsName;
        predictedAppModel.category = model.category;
        predictedAppModel.folder = model.folder;
        predictedAppModel.maxInstalls = model.maxInstalls;
        predictedAppModel.totalCount = model.totalCount;
        predictedAppModel.timeStamp = model.timeStamp;
        predictedAppModel.lastTimeStamp = model.lastTimeStamp;
        predictedAppModel.sortFactor = model.sortFactor;
        predictedAppModel.mRealIndex = 0;
        predictedAppModel.mPredictIndex = predictIndex;
        predictedAppModel.mPredictType = RecommendAppsManager.PreType.GLOBAL;
        return predictedAppModel;
    }
}
