/*
 * Connects the game to Google Play Games, Google+ and the Drive app folder through one static
 * instance, and passes results to the native side through TOM4JNILib. The static entry points
 * init, signIn, activityStart and activityStop drive the shared client. The instance's connection
 * callbacks load achievements and then the player's leaderboard score after each connect, and
 * start sign-in resolution only after signIn. Activities started with the RC_ codes report back
 * through processResult. Gifts are loaded and shown one dialog at a time, and save data is opened,
 * read or written as snapshots on AsyncTask background threads.
 */
package com.welberex.treasuresofmontezuma4.gplay.freemium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;

import java.util.Iterator;

/**
 * Serves both as the holder of client state and as the listener for connection events and
 * achievement loads; init registers the single instance for all three.
 */
public class TOM4JNIGPlusHelper implements GoogleApiClient.ConnectionCallbacks,
                                          GoogleApiClient.OnConnectionFailedListener,                                         
                                          ResultCallback<Achievements.LoadAchievementsResult >
{    
    /**
     * Every static method reads and writes client state through this object, so there is one
     * client per process.
     */
    private static TOM4JNIGPlusHelper instance = new TOM4JNIGPlusHelper();
    /**
     * Set by share to the message with zero chars removed, then read later by the Runnable that
     * share posts to the UI thread.
     */
    private static String shareText;
    /**
     * Raw leaderboard score from the last load after connect, or 0 when none came back; it is
     * written on the callback and read on the UI thread.
     */
    private static long score;    
    /**
     * Carries the loaded achievements from onResult to its UI-thread Runnable, which closes the
     * buffer and sets this back to null.
     */
    private static AchievementBuffer aBuffer;

    private static String TAG = "tom4 gplus";
    /**
     * Gift dialog now on screen, or null; both dialog buttons and clearGiftDialog reset it.
     */
    private static AlertDialog giftDialog = null;
    
    /**
     * Passed to the gift send intent as the request lifetime, which the Games request API counts
     * in days.
     */
    private static final int DEFAULT_LIFETIME = 7;
    
    // Activity codes
    public static final int RC_SIGN_IN = 9001;
    /**
     * Used for the achievements and leaderboards screens; processResult only logs it, and
     * disconnects when the result asks for a reconnect.
     */
    public static final int RC_UNUSED = 5001;
    /**
     * Result arrives in processResult and is forwarded to TOM4JNILib.sendGiftCallback.
     */
    public static final int RC_SEND_GIFT = 6001;
    /**
     * Result arrives in processResult and is mapped to a share state of 1 or -1.
     */
    public static final int RC_SHARE = 7001;     
    
    // Client used to interact with Google APIs.
    private GoogleApiClient mGoogleApiClient;    

    // Are we currently resolving a connection failure?
    private boolean manualConnect = false;   
    /**
     * onConnectionFailed sets this before trying a resolution. It is cleared when no resolution
     * activity starts, on an OK sign-in result, and by activityStart, init and signIn.
     */
    private boolean mResolvingConnectionFailure = false;

    /**
     * Counts SIGN_IN_REQUIRED resolutions launched; while above 0, resolveConnectionFailure starts
     * none, until signIn sets it back to 0.
     */
    private int mSignInCounter = 0;      
    
    /**
     * Decoded from the launcher icon on the first sendGift and reused after that.
     */
    private Bitmap mGiftIcon = null;
    
    /**
     * Shows just one gift per load: the loop stops after the first request. The dialog's buttons
     * call getGifts again, so any other gifts appear one per round trip.
     */
    private final ResultCallback<Requests.LoadRequestsResult> mLoadRequestsCallback = new
        ResultCallback<Requests.LoadRequestsResult>() {
            @Override
            public void onResult(final Requests.LoadRequestsResult theRequestResult) {
                // An empty gift list never enters the loop, so no dialog appears.
                for (Iterator<GameRequest> iterator =
                    theRequestResult.getRequests(GameRequest.TYPE_GIFT).iterator(); iterator.hasNext();) {
                    GameRequest gameRequest = iterator.next();
                    handleRequests(gameRequest);
                    break;
                }

            }
    };    

    
    /**
     * Does nothing when not signed in. When the accept's outcome for this request ID is 0, the
     * gift's data bytes go to TOM4JNILib.revcieveGift as a String.
     */
    private void acceptRequests(final GameRequest theRequest) {
        if (isSignedIn()) {
            Games.Requests.acceptRequest(mGoogleApiClient, theRequest.getRequestId()).setResultCallback(
                new ResultCallback<Requests.UpdateRequestsResult>() {
                    @Override
                    public void onResult(final Requests.UpdateRequestsResult theResult) {
                        if (theResult.getRequestOutcome(theRequest.getRequestId()) == 0) {
                            
                            // Decoded with the platform default charset; sendGift encodes with
                            // getBytes(), which also uses the default charset.
                            String requestData = new String(theRequest.getData());                            
                            TOM4JNILib.revcieveGift(requestData);
                        }
                    }
                });
        }
    }
    
    /**
     * Does nothing before init has built the client. The flag is cleared so a failure after
     * restart can start a resolution again.
     */
    public static void activityStart() {
        if (instance.mGoogleApiClient != null) {
            instance.mResolvingConnectionFailure = false;
            instance.mGoogleApiClient.connect();
        }
    }
    
    /**
     * Disconnects only; the client is kept, so the next activityStart can reconnect it.
     */
    public static void activityStop() {
        if (instance.mGoogleApiClient != null) {
            instance.mGoogleApiClient.disconnect();
        }
    }
    
    /**
     * Any exception from cancel is logged and ignored, and the reference is cleared either way so
     * a later call does nothing.
     */
    public static void clearGiftDialog() {
        if (giftDialog != null) {
            try {
                giftDialog.cancel();
            } catch (Exception e) {
                Log.e(TAG, "Fail to cleat gift dialog.");
            }
            giftDialog = null;
        }
    }
    
    /**
     * Does nothing when not signed in; an outcome of 0 for this request ID is only logged.
     */
    private void dismissRequests(final GameRequest theRequest) {
        if (isSignedIn()) {
            Games.Requests.dismissRequest(mGoogleApiClient, theRequest.getRequestId()).setResultCallback(
                new ResultCallback<Requests.UpdateRequestsResult>() {
                    @Override
                    public void onResult(final Requests.UpdateRequestsResult theResult) {
                        if (theResult.getRequestOutcome(theRequest.getRequestId()) == 0) {
                            Log.d(TAG, "DISMISS: request " + theRequest.getRequestId());
                        }
                    }
                });
        }
    }
    
    /**
     * Only runs while connected. The result goes to mLoadRequestsCallback, which may open a
     * dialog, and an exception from starting the load is logged.
     */
    public static void getGifts() {
        if (isSignedIn()) {
            try {
                Games.Requests.loadRequests(instance.mGoogleApiClient,0,GameRequest.TYPE_GIFT,0).setResultCallback(instance.mLoadRequestsCallback);
            }    
            catch (Exception e) {
                Log.e(TAG, "Fail to request gifts. " + e.toString());
            }    
        }
    }

    /**
     * The native side builds the prompt from the gift data, decoded with the default charset, and
     * the sender's display name.
     */
    private String getRequestsString(GameRequest theRequest) {            
            return TOM4JNILib.getRecieveGiftConfirmation(new String(theRequest.getData()), theRequest.getSender().getDisplayName());
    }    
    
    /**
     * A null request is ignored. Pending interstitial ad requests are cleared before the dialog is
     * built. Both buttons drop the dialog reference and reload gifts, so the next pending gift, if
     * any, gets its own dialog.
     */
    private void handleRequests(final GameRequest theRequest) {            
        if (theRequest != null) {
            TOM4JNIInterstitialAdHelper.clearAllRequest();
            AlertDialog.Builder builder = new AlertDialog.Builder(TOM4JNIActivity.getInstance());           
            builder.setMessage(getRequestsString(theRequest))
                .setPositiveButton(TOM4JNILib.getMTFStringFixed("gift_recieve_yes_button"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        acceptRequests(theRequest);
                        giftDialog = null;
                        getGifts();
                    }
            });
            builder.setNegativeButton(TOM4JNILib.getMTFStringFixed("gift_recieve_no_button"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismissRequests(theRequest);                        
                        giftDialog = null;
                        getGifts();
                    }
            });
            // The reference is kept so clearGiftDialog can cancel this dialog from outside.
            giftDialog = builder.create();
            // Touching outside the dialog does not close it, so the user must use a button to move
            // on.
            giftDialog.setCanceledOnTouchOutside(false);
            giftDialog.show();                                        
        }
    }    
    
    /**
     * Builds a client for Plus, Games and the Drive app folder, with the instance as both listener
     * types, and starts connecting at once. init does not set manualConnect, so a failure here is
     * only logged unless signIn ran earlier.
     */
    public static void init() {        
        instance.mGoogleApiClient = new GoogleApiClient.Builder(TOM4JNIActivity.getInstance())
            .addConnectionCallbacks(instance)
            .addOnConnectionFailedListener(instance)
            .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
            .addApi(Games.API).addScope(Games.SCOPE_GAMES)
            .addApi(Drive.API)
                .addScope(Drive.SCOPE_APPFOLDER)
            .build();
        instance.mResolvingConnectionFailure = false;
        instance.mGoogleApiClient.connect();
    }
    
    //True if signed in
    public static boolean isSignedIn() {
        // False before init, and also while a connect is still in progress.
        return (instance.mGoogleApiClient != null && instance.mGoogleApiClient.isConnected());
    }

    /**
     * Dispatches an activity result by the request code it was started with. On a sign-in result
     * of RESULT_OK the client connects again. For the other three codes, RESULT_RECONNECT_REQUIRED
     * disconnects the client so a later connect can start fresh.
     */
    public static void processResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "resolveConnectionFailure ok");
                instance.mResolvingConnectionFailure = false;
                if ( instance.mGoogleApiClient != null) {
                    instance.mGoogleApiClient.connect();
                }
            } else {
                // Only logs the known Games failure codes; the user-facing handling follows below.
                switch(resultCode) {
                    case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                        Log.d(TAG, "resolveConnectionFailure RESULT_SIGN_IN_FAILED");
                        break;
                    case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                        Log.d(TAG, "resolveConnectionFailure RESULT_LICENSE_FAILED");
                        break;
                    case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                        Log.d(TAG, "resolveConnectionFailure MISCONFIGURED");
                        break;
                    case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED:
                        Log.d(TAG, "resolveConnectionFailure RESULT_RECONNECT_REQUIRED");
                        break;
                    case GamesActivityResultCodes.RESULT_NETWORK_FAILURE:
                        Log.d(TAG, "resolveConnectionFailure RESULT_NETWORK_FAILURE");
                        break;
                    case GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED:
                        Log.d(TAG, "resolveConnectionFailure RESULT_SEND_REQUEST_FAILED");
                        break;
                    case GamesActivityResultCodes.RESULT_INVALID_ROOM:
                        Log.d(TAG, "resolveConnectionFailure RESULT_INVALID_ROOM");
                        break;
                    default :
                        break;
                }
                // RESULT_CANCELED, meaning the user backed out, gets only a log line; every other
                // failure code shows the generic sign-in alert.
                if (resultCode != Activity.RESULT_CANCELED) {
                    showAlert(TOM4JNIActivity.getInstance(), "There was an issue with sign in. Please try again later.");
                } else {
                    Log.d(TAG, "resolveConnectionFailure canceled");
                }
            }
        } else if (requestCode == RC_UNUSED) {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                if (instance.mGoogleApiClient != null) {
                    instance.mGoogleApiClient.disconnect();                 
                }
            } 
            Log.d(TAG, "AchievementsIntent " + resultCode);
        } else if (requestCode == RC_SEND_GIFT) {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                if (instance.mGoogleApiClient != null) {
                    instance.mGoogleApiClient.disconnect();                 
                }
            } 
            Log.d(TAG, "GiftIntent " + resultCode);
            // Only RESULT_OK counts as a sent gift; cancel and every failure report false.
            TOM4JNILib.sendGiftCallback(resultCode == Activity.RESULT_OK);
        } else if (requestCode == RC_SHARE) {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                if (instance.mGoogleApiClient != null) {
                    instance.mGoogleApiClient.disconnect();                 
                }
            } 
            Log.d(TAG, "Share Intent " + resultCode);
            // For example, RESULT_OK reports 1, while RESULT_CANCELED or a reconnect-required
            // result reports -1.
            switch(resultCode) {
                case Activity.RESULT_OK:
                    TOM4JNILib.updateShareState(1);                
                    break;
                default:
                    TOM4JNILib.updateShareState(-1);                
                    break;
            }
        }
    }

    /**
     * Blocks on await while resolving conflicts, so callers run it on a background thread. It
     * returns the snapshot to use, or null on failure. A caller passing 0 gets up to three
     * conflict resolutions before giving up.
     */
    public static Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {
        Snapshot resolvedSnapshot = null;
        // The count goes up before the status is checked, so each call, including the first,
        // counts as one attempt.
        retryCount++;
        int status = result.getStatus().getStatusCode();
        Log.i(TAG, "Save Result status: " + status);
        if (status == GamesStatusCodes.STATUS_OK) {
            resolvedSnapshot = result.getSnapshot();            
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
            resolvedSnapshot = result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            Log.i(TAG, "Resolve Game Save conflict.");
            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();
       
           // Resolve between conflicts by selecting the newest of the conflicting snapshots.
            resolvedSnapshot = snapshot;
       
            // The snapshot with the later modification timestamp wins; on a tie the one from the
            // result is kept.
            if (snapshot.getMetadata().getLastModifiedTimestamp() 
                < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                resolvedSnapshot = conflictSnapshot;                
            }
       
            // The resolve result may report another conflict, so it is fed back through this
            // method.
            Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(
                instance.mGoogleApiClient, result.getConflictId(), resolvedSnapshot).await();
       
            // Trace from 0: the count becomes 1, then 2, then 3. The third resolution's result is
            // never checked, because 3 < 3 fails and null is returned.
            if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
            // Recursively attempt again
                return processSnapshotOpenResult(resolveResult, retryCount);
            }
            else {
                Log.e(TAG, "Could not resolve snapshot conflicts");
                Log.e(TAG, "Open snapshot fail: " + status);
                // Fail, return null. 
                return null;
            }
        } else {
            // Any other status, for example a network error, gives null, and the caller then
            // reports a failed load or save.
            Log.e(TAG, "Open snapshot fail: " + status);
            return null; 
        }
        return resolvedSnapshot;
    }
    
    /**
     * Only unlocks an achievement; a value below 100, such as 99.9, is logged but never sent.
     * Nothing happens when not signed in, and exceptions are logged.
     */
    public static void reportAchievement(final String theAchievementId, final double thePercent) {
        try {
            if (isSignedIn()) {
                Log.d(TAG, "reportAchievement(): " + theAchievementId + " " + thePercent);
                if (thePercent >= 100.) {
                    Games.Achievements.unlock(instance.mGoogleApiClient, theAchievementId);
                }
            }
        } catch (Exception e){
            Log.e(TAG, "reportAchievement error: " + e);
        }
    }
    
    /**
     * Submits the score as given when signed in; otherwise it does nothing. Exceptions from
     * submitScore are logged.
     */
    public static void reportLeaderboard(final String theLeaderboardId, final long theScore) {
        try {
            if (isSignedIn()) {
                Log.d(TAG, "reportLeaderboard(): " + theLeaderboardId + " " + theScore);
                Games.Leaderboards.submitScore(instance.mGoogleApiClient, theLeaderboardId, theScore);
            }
        } catch (Exception e){
            Log.e(TAG, "reportLeaderboard error: " + e);
        }
    }
    
    
    /**
     * Opens the named snapshot on a background thread, creating it if it is missing, reads its
     * bytes, and hands them to the native side on the UI thread. There is no sign-in check: an
     * exception from open is logged and ends as the empty result.
     */
    public static void requestSaveDataLoad(final String theSaveName) {
        AsyncTask<String, Void, byte[]> loadData = new AsyncTask<String, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(String... params) {
                Snapshots.OpenSnapshotResult snapshotOpen = null;  
                try {
                    // The third argument creates the snapshot when none has this name.
                    snapshotOpen = Games.Snapshots.open(instance.mGoogleApiClient, params[0], true).await();
                } catch (Exception e) {
                    Log.e(TAG, "Fail to open snapshot: " + e.toString());
                }
                if (snapshotOpen != null) {
                    Snapshot snapshot = processSnapshotOpenResult(snapshotOpen, 0);
                    if (snapshot != null) {
                        try {
                            // Read only: the snapshot is discarded, which closes it for the next open.
                            byte[] data = snapshot.getSnapshotContents().readFully();
                            // Discarding releases the open snapshot without saving changes, so a
                            // later open of the same name is not blocked by this one.
                            Games.Snapshots.discardAndClose(instance.mGoogleApiClient, snapshot);
                            return data;
                        } catch (Exception e) {
                            Log.e(TAG, "Error while reading Snapshot.", e);
                        }
                    }
                } 
                return null;
            } 

            @Override
            protected void onPostExecute(byte[] data) {
                if (data == null) {
                    // A failed open, a failed read and an empty snapshot all reach the native side
                    // the same way, as an empty array with length 0.
                    TOM4JNILib.setSaveGameData(new byte[0], 0);                    
                } else {
                    TOM4JNILib.setSaveGameData(data,data.length);
                }
            }
        };
        loadData.execute(theSaveName);        
    }

    /**
     * Writes theSaveData into the named snapshot on a background thread, creating it if it is
     * missing. It reports 1 to the native side when the commit succeeds and 0 for any failure.
     */
    public static void requestSaveDataSave(final String theSaveName, final byte[] theSaveData) {
        AsyncTask<TOM4JNIGameSaveData, Void, Integer> saveData = new AsyncTask<TOM4JNIGameSaveData, Void, Integer>() {
            @Override
            protected Integer doInBackground(TOM4JNIGameSaveData... params) {
                Snapshots.OpenSnapshotResult snapshotOpen = null;  
                try {
                    snapshotOpen = Games.Snapshots.open(instance.mGoogleApiClient, params[0].name, true).await();
                } catch (Exception e) {
                    Log.e(TAG, "Fail to open snapshot: " + e.toString());
                }
                if (snapshotOpen != null) {
                    Snapshot snapshot = processSnapshotOpenResult(snapshotOpen, 0);
                    if (snapshot != null) {
                        try {
                            // Replaces the snapshot's contents with the given bytes.
                            snapshot.getSnapshotContents().writeBytes(params[0].data);
                            // The contents are written only on commit; without this call the bytes
                            // written above are lost. A commit that fails reports 0.
                            if (Games.Snapshots.commitAndClose(instance.mGoogleApiClient,snapshot,SnapshotMetadataChange.EMPTY_CHANGE).await()
                                    .getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
                                return 1;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error while writing Snapshot.", e);
                        }
                    }
                } 
                return 0;
            }
            
            @Override
            protected void onPostExecute(Integer result) {
                // Runs on the UI thread once the background work has finished.
                TOM4JNILib.reportSaveGameData(result);
            }
                
        };
        // The name and bytes travel as one object because the task takes a single argument type.
        TOM4JNIGameSaveData sData = new TOM4JNIGameSaveData();
        sData.name = theSaveName;
        sData.data = theSaveData;
        saveData.execute(sData);        
    }
    
    /**
     * Bounds the retries in processSnapshotOpenResult, which gives up once its count reaches this
     * value.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;  
       
    /**
     * Returns true only when a resolution activity was started; onConnectionFailed then keeps its
     * resolving flag set. Resolvable failures after the first SIGN_IN_REQUIRED launch return false
     * until signIn resets the counter. A failed send connects again, and an error without a
     * resolution shows a dialog or an alert.
     */
    public static boolean resolveConnectionFailure(final Activity theActivity, final GoogleApiClient theClient, ConnectionResult theResult,
                                                       int requestCode) {
        boolean result = false;            
        if (theResult.hasResolution()) {
            if (instance.mSignInCounter > 0) {
                Log.d(TAG, "Repeat SignIn");
                instance.mResolvingConnectionFailure = false;
            } else {
                try {                        
                    Log.d(TAG, "startResolutionForResult " + theResult.getErrorCode());
                    if (theResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                        // Only SIGN_IN_REQUIRED is counted, so other resolvable errors can start a
                        // resolution each time they occur.
                        instance.mSignInCounter += 1;
                    }    
                    theResult.startResolutionForResult(theActivity, requestCode);
                    // Pending interstitial ad requests are cleared once the resolution screen has
                    // been launched.
                    TOM4JNIInterstitialAdHelper.clearAllRequest(); 
                    result = true;
                } catch (IntentSender.SendIntentException e) {
                    Log.d(TAG, "reconnect");
                    instance.mResolvingConnectionFailure = false;
                    // The intent was canceled before it was sent.  Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    theClient.connect();
                }
            }
        } else {
            Log.d(TAG, "not resolvable");
            // not resolvable... so show an error message
            int errorCode = theResult.getErrorCode();   
            // The dialog gets the same request code, so any result it produces arrives in
            // processResult under that code.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, theActivity, requestCode);
            if (dialog != null) {
                dialog.show();                
            } else {
                // no built-in dialog: show the fallback error message
                showAlert(theActivity, "There was an issue with sign in. Please try again later.");
            }
        }
        return result;
    }

    /**
     * When not signed in, it reports failure to the native side at once. Otherwise it opens the
     * Games send-gift screen, whose result arrives in processResult as RC_SEND_GIFT.
     */
    public static void sendGift(final String theMessage, final String theData) {
            if (isSignedIn()) {                
                if (instance.mGiftIcon == null) {
                    instance.mGiftIcon = BitmapFactory.decodeResource(TOM4JNIActivity.getInstance().getResources(), R.drawable.ic_launcher);                    
                }
                Log.d(TAG, "sendGift: " +  theMessage + " icon " + instance.mGiftIcon);
                // The gift payload is theData in default-charset bytes, matching the decoding in
                // acceptRequests.
                Intent intent = Games.Requests.getSendIntent(instance.mGoogleApiClient,
                    GameRequest.TYPE_GIFT, theData.getBytes(), DEFAULT_LIFETIME,
                    instance.mGiftIcon, theMessage);
                TOM4JNIActivity.getInstance().startActivityForResult(intent, RC_SEND_GIFT);
            } else {
                TOM4JNILib.sendGiftCallback(false);                
            }
    }

    /**
     * Drops each zero char from the message, so "ab\0c" becomes "abc". It then opens a plain-text
     * Google+ share on the UI thread, and the result arrives in processResult as RC_SHARE.
     */
    public static void share(final String theMessage) {
        shareText = "";
        for(int i = 0;i < theMessage.length(); i++) 
        {
            // char is unsigned, so > 0 removes only the zero value.
            if (theMessage.charAt(i) > 0) {
                shareText += theMessage.charAt(i);
            }
        }
        TOM4JNIActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Share: " + shareText);
                PlusShare.Builder builder = new PlusShare.Builder(TOM4JNIActivity.getInstance().getApplicationContext()); 
                builder.setType("text/plain");
                builder.setText(shareText);
                TOM4JNIActivity.getInstance().startActivityForResult(builder.getIntent(), RC_SHARE);
            }
        });
    }
    
    /**
     * Opens the Games achievements screen when signed in; otherwise it does nothing. Exceptions
     * are logged.
     */
    public static void showAchievement() {
        try {
            if (isSignedIn()) {
                Log.d(TAG, "showAchievement(): ");
                TOM4JNIActivity.getInstance().startActivityForResult(Games.Achievements.getAchievementsIntent(instance.mGoogleApiClient), RC_UNUSED);
            }
        } catch (Exception e){
            Log.e(TAG, "showAchievement error: " + e);
        }
    }
    
    /**
     * Shows a message with one OK button that just closes it; any exception from building or
     * showing the dialog is logged and dropped.
     */
    public static void showAlert(final Activity theActivity, final String theMessage) {
        try
		{
			new AlertDialog.Builder(theActivity).setMessage(theMessage)
				.setNeutralButton(android.R.string.ok, null).create().show();
		}
		catch (Exception e)
		{
			Log.e(TAG, "showAlert error: " + e);
		}
    }
    
    /**
     * Opens the Games screen that lists all leaderboards when signed in; otherwise it does
     * nothing. Exceptions are logged.
     */
    public static void showLeaderboards() {
        try {
            if (isSignedIn()) {
                Log.d(TAG, "showLeaderboards(): ");
                TOM4JNIActivity.getInstance().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(instance.mGoogleApiClient), RC_UNUSED);
            }
        } catch (Exception e){
            Log.e(TAG, "showLeaderboards error: " + e);
        }
    }
    
    /**
     * With a client present, it turns on failure resolution and resets the counter, so one more
     * sign-in resolution can start, then connects. Without a client, it only calls init, which
     * leaves manualConnect unset, so that first failure is not resolved.
     */
    public static void signIn() {
        Log.d(TAG, "manualConnect(): ");
        if (instance.mGoogleApiClient != null) {
            instance.manualConnect = true;
            instance.mResolvingConnectionFailure = false;
            instance.mSignInCounter = 0;
            instance.mGoogleApiClient.connect();
        } else {
            init();
        }
    }
   
    //Sign out. Can prevent auto sign in.
    public static void signOut() {
        // Signs out of Games first, then disconnects. manualConnect stays set, so a later signIn
        // or activityStart resolves failures as before.
        Log.d(TAG, "signOut(): ");
        if (instance.mGoogleApiClient != null) {
            try {
                Games.signOut(instance.mGoogleApiClient);
                instance.mGoogleApiClient.disconnect();
            } catch (Exception e){
                Log.e(TAG, "Games.signOut fail: " + e.toString());
            }
        }
    }

    /**
     * Each connect reloads achievements without forcing a fresh copy; the result comes back to
     * this instance's onResult.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected(): connected to Google APIs " + connectionHint);
        Games.Achievements.load(mGoogleApiClient, false).setResultCallback(instance);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d(TAG, "onConnectionFailed(): " + result.getErrorCode() + " " + result.toString());
        
        if (instance.manualConnect) {
            if (mResolvingConnectionFailure) {
                Log.d(TAG, "onConnectionFailed(): already resolving");
                // already resolving
                return;
            }
            mResolvingConnectionFailure = true;
            
            // The flag stays set only while a resolution activity is pending; otherwise another
            // failure may try again.
            if (!resolveConnectionFailure(TOM4JNIActivity.getInstance(), mGoogleApiClient, result, RC_SIGN_IN)) {
                mResolvingConnectionFailure = false;                
            }                
        }
    }

    /**
     * Asks the client to connect again straight away, whatever the cause.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended(): attempting to connect " + cause);
        mGoogleApiClient.connect();
    }

    /**
     * Reports each achievement's unlock state to the native side on the UI thread. It then loads
     * the current player's score for the native side's leaderboard ID. The buffer is closed inside
     * the Runnable, after the loop has used it.
     */
    @Override
    public void onResult(Achievements.LoadAchievementsResult result) {
        aBuffer = result.getAchievements();
        TOM4JNIActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each achievement is reported by ID.
                for(Achievement achievement: aBuffer) {     
                    // The second argument is true only when the state is 0, unlocked.
                    TOM4JNILib.checkAchievement(achievement.getAchievementId(), (achievement.getState() == 0));    //0 - unlocked
                }
                aBuffer.close();
                aBuffer = null;
            }
        });
                        
        // A missing result or missing score is reported as 0, and the native check runs on the UI
        // thread.
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(instance.mGoogleApiClient, TOM4JNILib.getParam(TOM4JNILib.LEADERBOARD_ID), 2,0)
                .setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                    @Override 
                    public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
                        if ((scoreResult != null) && (scoreResult.getScore() != null)) {                            
                            score = scoreResult.getScore().getRawScore();                            
                        } else {
                            score = 0;
                        }
                        TOM4JNIActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TOM4JNILib.checkLeaderboard(TOM4JNILib.getParam(TOM4JNILib.LEADERBOARD_ID), score);
                            }
                        });
                    }
                });        
    }
}
