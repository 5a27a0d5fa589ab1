/*
 * Wraps each callback-based ConferenceClient operation in an RxJava Observable, turning the
 * ActionCallback into stream events: success becomes onNext and failure becomes onError carrying
 * the WoogeenException. Because Observable.create is lazy, no client call is made until something
 * subscribes, and each further subscription issues the call again. The class keeps no state of its
 * own: callers pass the client on every call, and unSubscribe also updates a map of subscribed
 * streams that the caller owns.
 */
package com.melmeno.intelwebrtc;

import android.util.Log;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.MediaCodec;
import com.intel.webrtc.base.RemoteStream;
import com.intel.webrtc.base.WoogeenException;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.ConnectionOptions;
import com.intel.webrtc.conference.PublishOptions;
import com.intel.webrtc.conference.SubscribeOptions;
import com.intel.webrtc.conference.User;

import io.reactivex.Observable;

import java.util.concurrent.ConcurrentHashMap;

public class WoogeenBase {

    private final static String TAG = WoogeenBase.class.getSimpleName();

    protected Observable<Boolean> publish(final ConferenceClient conferenceClient, final LocalCameraStream localStream) {
        return Observable.create(emitter -> {
            PublishOptions publishOptions = new PublishOptions();
            // Both bandwidth caps are set to the largest int value rather than to a chosen limit.
            publishOptions.setMaximumVideoBandwidth(Integer.MAX_VALUE);
            publishOptions.setMaximumAudioBandwidth(Integer.MAX_VALUE);
            publishOptions.setVideoCodec(MediaCodec.VideoCodec.H264);
            // The options are built before this check, but with a null stream no publish call is
            // made and the emitter is never touched, so subscribers receive neither a value nor an
            // error.
            if (localStream == null) {
                return;
            }
            conferenceClient.publish(localStream, publishOptions, new ActionCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    // The emitted true only signals that the client reported success; a failed
                    // publish arrives as onError, never as false.
                    emitter.onNext(true);
                }

                @Override
                public void onFailure(WoogeenException e) {
                    emitter.onError(e);
                }
            });
        });
    }

    protected Observable<User> join(final ConferenceClient conferenceClient, final String token, final ConnectionOptions connectionOptions) {
        Log.d(TAG, "join: ");
        // The client call starts only when this Observable is subscribed, so this log line runs
        // when join is called even if the join itself never happens.
        return Observable.create(emitter -> conferenceClient.join(token, connectionOptions, new ActionCallback<User>() {
            @Override
            public void onSuccess(User result) {
                //加入房间成功
                Log.d(TAG, "client Id: " + result.getId());
                emitter.onNext(result);
            }

            @Override
            public void onFailure(WoogeenException e) {
                emitter.onError(e);
            }
        }));
    }

    protected Observable<Boolean> unPublish(final ConferenceClient conferenceClient, final LocalCameraStream localStream) {
        // Follows the same pattern as publish but takes no options and has no null check, so the
        // stream is passed straight to the client.
        return Observable.create(emitter -> conferenceClient.unpublish(localStream, new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                emitter.onNext(true);
            }

            @Override
            public void onFailure(WoogeenException e) {
                emitter.onError(e);
            }
        }));
    }

    protected Observable<Boolean> leave(final ConferenceClient conferenceClient) {
        // Emits true once the client reports that it has left.
        return Observable.create(emitter -> conferenceClient.leave(new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                emitter.onNext(true);
            }

            @Override
            public void onFailure(WoogeenException e) {
                emitter.onError(e);
            }
        }));
    }


    protected Observable<RemoteStream> subscribe(final ConferenceClient conferenceClient, final RemoteStream stream) {
        return Observable.create(emitter -> {
            SubscribeOptions subscribeOptions = new SubscribeOptions();
            // Requests H264 video, the same codec publish sets on outgoing streams.
            subscribeOptions.setVideoCodec(MediaCodec.VideoCodec.H264);
            conferenceClient.subscribe(stream, subscribeOptions, new ActionCallback<RemoteStream>() {
                @Override
                public void onSuccess(RemoteStream result) {
                    // Emits the RemoteStream given to the callback, not the stream that was passed
                    // in.
                    emitter.onNext(result);
                }

                @Override
                public void onFailure(WoogeenException e) {
                    emitter.onError(e);
                }
            });
        });
    }

    protected Observable<Boolean> unSubscribe(final ConferenceClient conferenceClient, final RemoteStream stream, ConcurrentHashMap<String, RemoteStream> subscribedStreams) {
        return Observable.create(emitter -> conferenceClient.unsubscribe(stream, new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                // The entry is removed only on success and only under the stream's remote user id,
                // so the caller's map must use that id as its key; after a failure the map still
                // holds the stream, and removing an absent key leaves the map unchanged.
                subscribedStreams.remove(stream.getRemoteUserId());
                emitter.onNext(true);
            }

            @Override
            public void onFailure(WoogeenException e) {
                emitter.onError(e);
            }
        }));
    }

    /**
     * 文本消息发送
     */
    protected Observable<Boolean> send(final ConferenceClient conferenceClient, final String message) {
        // The message goes to the client as given, with no check for null or empty text.
        return Observable.create(emitter -> {
            conferenceClient.send(message, new ActionCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    emitter.onNext(true);
                }

                @Override
                public void onFailure(WoogeenException e) {
                    emitter.onError(e);
                }
            });
        });
    }


}
