package com.moe.pushlibrary.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.moe.pushlibrary.models.Event;
import com.moe.pushlibrary.models.InAppMessage;
import com.moe.pushlibrary.providers.MoEDataContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for the push library's MoEDAO: reads and writes the library's local store (the
 * MoEDataContract tables) through the content resolver.
 */
public final class MoEDAO {

    private static MoEDAO instance;
    private final Context appContext;

    private MoEDAO(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized MoEDAO getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new MoEDAO(app);
        }
        return instance;
    }

    public void addEvent(Event event, Context context) {
        ContentValues values = new ContentValues();
        values.put("gtime", System.currentTimeMillis());
        values.put("details", event.details);
        context.getContentResolver().insert(MoEDataContract.DatapointEntity.getContentUri(context), values);
    }

    /** The oldest stored events, at most limit of them. */
    public ArrayList<Event> getBatchedInteactionData(int limit, Context context) {
        Uri uri = MoEDataContract.DatapointEntity.getContentUri(context).buildUpon()
                .appendQueryParameter("limit", String.valueOf(limit)).build();
        ArrayList<Event> events = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id", "details"}, null, null, "_id ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                events.add(new Event(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return events;
    }

    public void deleteBatchedInteractionData(ArrayList<Event> events, Context context) {
        ContentResolver resolver = context.getContentResolver();
        for (Event event : events) {
            resolver.delete(MoEDataContract.DatapointEntity.getContentUri(context), "_id = ?",
                    new String[]{String.valueOf(event._id)});
        }
    }

    /** Stores a received push message for the inbox. */
    public void addMessage(JSONObject message, long gtime, Context context) {
        ContentValues values = new ContentValues();
        values.put("gtime", gtime);
        values.put("msg", message.toString());
        context.getContentResolver().insert(MoEDataContract.MessageEntity.getContentUri(context), values);
    }

    public Cursor getMessages(Context context) {
        return context.getContentResolver().query(MoEDataContract.MessageEntity.getContentUri(context),
                null, null, null, "gtime DESC");
    }

    public int getUnreadMessageCount(Context context) {
        try (Cursor cursor = context.getContentResolver().query(MoEDataContract.MessageEntity.getContentUri(context),
                new String[]{"_id"}, "clicked = 0", null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    public void setMessageClicked(long id, Context context) {
        markMessageClicked("_id = ?", String.valueOf(id), context);
    }

    /** Marks the message received at gtime as clicked. */
    public void setMessageClickedAt(String gtime, Context context) {
        markMessageClicked("gtime = ?", gtime, context);
    }

    private void markMessageClicked(String selection, String arg, Context context) {
        ContentValues values = new ContentValues();
        values.put("clicked", 1);
        context.getContentResolver().update(MoEDataContract.MessageEntity.getContentUri(context), values,
                selection, new String[]{arg});
    }

    /** Stores the server's campaigns; one already stored keeps its row and shown mark. */
    public void saveInApps(JSONArray campaigns, Context context) throws JSONException {
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.getJSONObject(i);
            ContentValues values = new ContentValues();
            values.put("cid", campaign.getString("cid"));
            values.put("type", campaign.optString("type", "general"));
            values.put("msg", campaign.toString());
            context.getContentResolver().insert(MoEDataContract.InAppMessageEntity.getContentUri(context), values);
        }
    }

    /** In-apps of the type not shown yet, oldest first. */
    public ArrayList<InAppMessage> getInApps(String type, Context context) {
        ArrayList<InAppMessage> inApps = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MoEDataContract.InAppMessageEntity.getContentUri(context),
                new String[]{"msg"}, "type = ? AND shown = 0", new String[]{type}, "_id ASC")) {
            while (cursor != null && cursor.moveToNext()) {
                inApps.add(new InAppMessage(new JSONObject(cursor.getString(0))));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Stored in-app is not JSON", e);
        }
        return inApps;
    }

    public ArrayList<InAppMessage> getSelfHandledInApps(Context context) {
        return getInApps("self", context);
    }

    public void setInAppShown(String cid, Context context) {
        ContentValues values = new ContentValues();
        values.put("shown", 1);
        context.getContentResolver().update(MoEDataContract.InAppMessageEntity.getContentUri(context), values,
                "cid = ?", new String[]{cid});
    }
}
