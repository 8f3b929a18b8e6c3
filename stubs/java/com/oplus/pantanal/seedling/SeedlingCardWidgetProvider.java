// Stand-in for the card host SDK's provider base (com.oplus.pantanal.seedling): the content provider
// an app declares so the card host can reach it. The host (see util.SeedlingTool) calls the card
// lifecycle members; updateAllCardData hands new card content back to the host.
package com.oplus.pantanal.seedling;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import org.json.JSONObject;

import java.util.List;

public abstract class SeedlingCardWidgetProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    public void onCardCreate(Context context, SeedlingCard card) {
    }

    public void onDestroy(Context context, SeedlingCard card) {
    }

    public void onShow(Context context, SeedlingCard card) {
    }

    public void onHide(Context context, SeedlingCard card) {
    }

    public void onSubscribed(Context context, SeedlingCard card) {
    }

    public void onUnSubscribed(Context context, SeedlingCard card) {
    }

    public void onCardObserve(Context context, String clientName, List<SeedlingCard> cards) {
    }

    public void onSizeChanged(Context context, SeedlingCard card, int oldSize, int newSize) {
    }

    public void onUpdateData(Context context, SeedlingCard card, Bundle data) {
    }

    /** Replaces the content the host shows for the card. */
    public void updateAllCardData(SeedlingCard card, String serviceInstanceId, JSONObject businessData,
                                  SeedlingCardOptions options) {
        SeedlingTool.updateCardData(serviceInstanceId, businessData, options);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
