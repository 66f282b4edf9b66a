/*
 * Turns a query string of story properties into a Bundle and publishes it as a POST to the Graph
 * API path named by the action. PostStory parses the string, pushes the action and Bundle onto two
 * queues and posts mPoster to the handler made by Create. Each run of mPoster takes one entry from
 * each queue, asks for publish permission if the active session lacks it, then sends the request
 * asynchronously and reports 1 or 0 to native code. Create must run before PostStory; until then
 * stories are parsed and logged but never queued.
 */
package com.selrorio.engine;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FacebookStory{
    public static final String TAG = "SelrorioSDLFacebookStory";
    public static final String PERMISSIONS = "publish_actions";
    
    /**
     * Makes the handler once, bound to the looper of the calling thread, so later calls keep the
     * first handler and mPoster always runs on that thread.
     */
    public static void Create(){
        if(mHandler==null){
            mHandler = new Handler();
        }
    }
    private static Handler mHandler;

    private static String mAction;

    private static Bundle mObjects;

    /**
     * Parallel queues: each PostStory adds one entry to both and each mPoster run polls one from
     * both, so entries at the same position belong to the same story.
     */
    private static final Queue<String> mActions = new ConcurrentLinkedQueue<String>();
    private static final Queue<Bundle> mObjectsQueue = new ConcurrentLinkedQueue<Bundle>();

    /**
     * Takes the oldest queued story when it runs, so each PostStory posts its own action and
     * objects.
     */
    static final Runnable mPoster = new Runnable() {
        public void run() {
            try{
                // Both entries are polled before the session check, so a story queued while no
                // session is active is consumed without being sent.
                final String action = mActions.poll();
                final Bundle objects = mObjectsQueue.poll();
                Session session = Session.getActiveSession();
                if (session != null) {
                    // Check for publish permissions
                    if (!session.getPermissions().contains(PERMISSIONS)) {
                        Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(SDLActivity.mSingleton, PERMISSIONS);
                        session.requestNewPublishPermissions(newPermissionsRequest);
                    }

                    Log.i(TAG, "Start PostStory request");

                    // The action becomes the request path, e.g. action "x" gives "/x", and the
                    // Bundle entries become the POST parameters.
                    Request request = new Request(session, '/' + action, objects, HttpMethod.POST, new Request.Callback() {
                        public void onCompleted(Response response) {
                            Log.i(TAG, "PostStory response: " + response.toString());
                            // Native code receives 1 only when a response came back without an
                            // error, otherwise 0.
                            if(response != null && response.getError() == null){
                                SDLActivity.NativeFacebookPostStoryRequestComplete(1);
                            }
                            else{
                                SDLActivity.NativeFacebookPostStoryRequestComplete(0);
                            }
                        }
                    });
                    request.executeAsync();
                }
            }
            catch (Exception e) {
                Log.w(TAG, "PostStory exception: " + e.toString());
                e.printStackTrace();
            }
        }
    };

    /**
     * ObjectsStr is a query string without the leading '?', e.g. "a=1&b=two" becomes a Bundle
     * {a:"1", b:"two"}; values are URL-decoded and for a repeated key only its first value is
     * kept.
     */
    static void PostStory(String Action, String ObjectsStr){

        mAction = Action;
        mObjects = new Bundle(); 

        // The fixed scheme and host only give Uri something to parse; only the query part is read.
        Uri objectUri = Uri.parse("http://example.com/?" + ObjectsStr);
        Set<String> queryKeys = objectUri.getQueryParameterNames();
        Log.i(TAG, "PostStory objects: " + queryKeys.toString());
        for (String key : queryKeys) {
            mObjects.putString(key, objectUri.getQueryParameter(key));
        }
        
        Log.i(TAG, "PostStory objects: " + mObjects.toString());

        if(mHandler!=null){
            // Post the story
            mActions.add(mAction);
            mObjectsQueue.add(mObjects);
            mHandler.post(mPoster);
        } 
    }
}
