/*
 * Shows one remote participant's video in a frame layout that holds a single renderer. The
 * constructor copies the room, the table of announced remote streams and the EGL base from the
 * service singleton. Setting a stream id looks that stream up and subscribes with H264. On success
 * the stream becomes the service's current remote stream and is attached to the renderer. release
 * ends the subscription and frees the renderer when React drops the view.
 */
package com.melmeno.intelwebrtc;

import android.content.Context;
import android.widget.FrameLayout;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.MediaCodec;
import com.intel.webrtc.base.RemoteStream;
import com.intel.webrtc.base.WoogeenException;
import com.intel.webrtc.conference.ConferenceClient;
import com.intel.webrtc.conference.SubscribeOptions;

import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

public class RNIntelSubscriberView extends FrameLayout {

    private WoogeenSurfaceRenderer subscriberRenderer;
    private ConcurrentHashMap<String, RemoteStream> mSubscribers;
    private ConferenceClient mRoom;
    private EglBase rootEglBase;
    /**
     * The stream this view shows; null until the first subscribe succeeds.
     */
    private RemoteStream subscribedStream;

    public void createSubscriberView(String subscriberStreamId) {
        // The service stores streams under getRemoteUserId, so the streamId prop has to hold a
        // remote user id; an unknown id gives null here.
        RemoteStream stream = mSubscribers.get(subscriberStreamId);
        subscribe(stream);
    }

    public void setZOrder(Boolean onTop) {
        subscriberRenderer.setZOrderOnTop(onTop);
    }

    private void subscribe(RemoteStream stream) {
        SubscribeOptions subOptions = new SubscribeOptions();
        subOptions.setVideoCodec(MediaCodec.VideoCodec.H264);
        mRoom.subscribe(stream, subOptions, new ActionCallback<RemoteStream>() {
            @Override
            public void onSuccess(RemoteStream remoteStream) {
                // The service unsubscribes this stream when it is removed.
                RNIntelWoogeenService.getSessionManager().setCurrentRemoteStream(remoteStream);
                try {
                    if (subscriberRenderer != null) {
                        // The renderer is readied once; a later stream takes the place of the
                        // earlier one, whose subscription ends.
                        if (subscribedStream == null) {
                            subscriberRenderer.init(rootEglBase.getEglBaseContext(), null);
                            subscriberRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                        } else {
                            unsubscribe(subscribedStream);
                        }
                        subscribedStream = remoteStream;
                        remoteStream.attach(subscriberRenderer);
                    }
                } catch (WoogeenException e) {
                    // If init or attach throws, the error is only printed, and subscribedStream
                    // may already point at the new stream.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(WoogeenException exception) {
                // A failed subscribe leaves both the renderer and the current stream as they were.
                exception.printStackTrace();
            }
        });

    }

    private void unsubscribe(RemoteStream stream) {
        mRoom.unsubscribe(stream, new ActionCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
            }

            @Override
            public void onFailure(WoogeenException exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Ends this view's subscription and releases the renderer's EGL resources.
     */
    public void release() {
        if (subscribedStream != null) {
            unsubscribe(subscribedStream);
            // Cleared so that a second release does not unsubscribe again.
            subscribedStream = null;
        }
        subscriberRenderer.release();
    }

    public RNIntelSubscriberView(Context context) {
        super(context);
        this.subscriberRenderer = new WoogeenSurfaceRenderer(context);
        subscriberRenderer.setZOrderMediaOverlay(true);
        addView(subscriberRenderer);
        RNIntelWoogeenService service = RNIntelWoogeenService.getSessionManager();
        // This is the service's own map instance, so streams added after construction can still be
        // found here.
        mSubscribers = service.getSubscribedStreams();
        mRoom = service.getRoom();
        rootEglBase = service.getRootEglBase();
    }

}
