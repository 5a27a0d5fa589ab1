// Stand-in for the conference SDK: the client, with the conference server run in this process.
package com.intel.webrtc.conference;

import com.intel.webrtc.base.ActionCallback;
import com.intel.webrtc.base.LocalCameraStream;
import com.intel.webrtc.base.RemoteCameraStream;
import com.intel.webrtc.base.RemoteStream;
import com.intel.webrtc.base.Stream;
import com.intel.webrtc.base.WoogeenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class ConferenceClient {
    public interface ConferenceClientObserver {
        void onServerDisconnected();
        void onStreamAdded(RemoteStream stream);
        void onStreamRemoved(RemoteStream stream);
        void onStreamError(Stream stream, WoogeenException e);
        void onUserJoined(User user);
        void onUserLeft(User user);
        void onMessageReceived(String sender, String message, boolean isSystem);
    }

    // The server: room name -> room. All shared state, the clients' included, is guarded by LOCK.
    private static final Object LOCK = new Object();
    private static final Map<String, Room> ROOMS = new HashMap<>();
    private static int userCounter;

    private static class Room {
        final List<ConferenceClient> members = new ArrayList<>();
        final Map<String, ConferenceClient> publishers = new LinkedHashMap<>(); // stream id -> publisher
    }

    final ConferenceClientConfiguration configuration;
    private final List<ConferenceClientObserver> observers = new CopyOnWriteArrayList<>();
    private Room room;
    private User user;
    private final Map<String, RemoteStream> remotes = new HashMap<>(); // this member's object per stream id
    private final Set<String> subscriptions = new HashSet<>();

    public ConferenceClient(ConferenceClientConfiguration configuration) {
        this.configuration = configuration;
    }

    public void addObserver(ConferenceClientObserver observer) { observers.add(observer); }
    public void removeObserver(ConferenceClientObserver observer) { observers.remove(observer); }

    /** The token is "room:user". */
    public void join(String token, ConnectionOptions options, ActionCallback<User> callback) {
        int i = token == null ? -1 : token.indexOf(':');
        run(callback, false, () -> user, ev -> {
            if (i <= 0 || i == token.length() - 1) return "Bad token: " + token;
            room = ROOMS.computeIfAbsent(token.substring(0, i), k -> new Room());
            User u = user = new User("user-" + (++userCounter), token.substring(i + 1));
            for (ConferenceClient m : room.members) m.notify(ev, o -> o.onUserJoined(u));
            room.members.add(this);
            return null;
        });
    }

    public void publish(LocalCameraStream stream, PublishOptions options, ActionCallback<Void> callback) {
        // No media is sent, unlike the SDK: publishing only tells every member of the room, this
        // client included, that the stream id exists, and the options are ignored.
        run(callback, true, () -> null, ev -> {
            room.publishers.put(stream.getId(), this);
            for (ConferenceClient m : room.members) {
                RemoteStream rs = new RemoteCameraStream(stream.getId(), user.getName(), user.getId());
                m.remotes.put(rs.getId(), rs);
                m.notify(ev, o -> o.onStreamAdded(rs));
            }
            return null;
        });
    }

    public void unpublish(LocalCameraStream stream, ActionCallback<Void> callback) {
        run(callback, true, () -> null, ev -> {
            if (room.publishers.get(stream.getId()) != this) return "Stream not published by this client";
            removeStream(stream.getId(), ev);
            return null;
        });
    }

    public void subscribe(RemoteStream stream, SubscribeOptions options, ActionCallback<RemoteStream> callback) {
        // Only the id is recorded: no media arrives, unlike the SDK, which receives the remote
        // stream's media.
        run(callback, true, () -> stream, ev -> {
            if (stream == null || !room.publishers.containsKey(stream.getId())) return "No such stream in the room";
            subscriptions.add(stream.getId());
            return null;
        });
    }

    public void unsubscribe(RemoteStream stream, ActionCallback<Void> callback) {
        run(callback, true, () -> null, ev -> {
            if (stream == null || !subscriptions.remove(stream.getId())) return "Stream not subscribed";
            stream.detach();
            return null;
        });
    }

    public void send(String message, ActionCallback<Void> callback) {
        run(callback, true, () -> null, ev -> {
            String sender = user.getId();
            for (ConferenceClient m : room.members) {
                if (m != this) m.notify(ev, o -> o.onMessageReceived(sender, message, false));
            }
            return null;
        });
    }

    public void leave(ActionCallback<Void> callback) {
        run(callback, true, () -> null, ev -> {
            room.members.remove(this);
            for (String id : new ArrayList<>(room.publishers.keySet())) {
                if (room.publishers.get(id) == this) removeStream(id, ev);
            }
            User u = user;
            for (ConferenceClient m : room.members) m.notify(ev, o -> o.onUserLeft(u));
            if (room.members.isEmpty()) ROOMS.values().remove(room);
            room = null;
            user = null;
            remotes.clear();
            subscriptions.clear();
            return null;
        });
    }

    // Drops a published stream; each member in the room gets onStreamRemoved with its own object.
    private void removeStream(String id, List<Runnable> ev) {
        room.publishers.remove(id);
        for (ConferenceClient m : room.members) {
            RemoteStream rs = m.remotes.remove(id);
            if (rs != null) m.notify(ev, o -> o.onStreamRemoved(rs));
        }
    }

    // Queues a call to each of this client's observers.
    private void notify(List<Runnable> ev, Consumer<ConferenceClientObserver> call) {
        for (ConferenceClientObserver o : observers) ev.add(() -> call.accept(o));
    }

    // Checks the joined state and runs op under the lock (op returns an error or null), then,
    // outside it, the queued observer calls and the callback.
    private <T> void run(ActionCallback<T> callback, boolean joined, Supplier<T> result, Function<List<Runnable>, String> op) {
        // Each call completes before it returns, with the observers and the callback run on the
        // calling thread; the SDK completes these calls over the network after they return.
        List<Runnable> ev = new ArrayList<>();
        String err;
        T res = null;
        synchronized (LOCK) {
            err = (room != null) != joined ? (joined ? "Not joined" : "Already joined") : op.apply(ev);
            if (err == null) res = result.get();
        }
        if (err != null) {
            callback.onFailure(new WoogeenException(err));
            return;
        }
        for (Runnable r : ev) r.run();
        callback.onSuccess(res);
    }
}
