/*
 * Runs an embedded Netty server on one configured port that serves static web-panel files from the
 * classpath and accepts WebSocket connections from phones, over TLS when a self-signed certificate
 * can be set up and over plain HTTP otherwise. startServer creates the one static instance and
 * stopServer tears it down; the instance fields hold the single paired channel, the current
 * pairing code and at most one pending takeover. Every accepted socket ends in a
 * ConnectionHandler, which sends HTTP requests to file serving or the WebSocket handshake, and
 * sends text frames to onWsMessage. onWsMessage rate-limits and parses each frame and handles
 * pairing and takeover itself. Other message types reach the handlers registered by type only when
 * they come from the paired channel, and the "_disconnect" handler runs whenever a paired channel
 * is dropped or replaced.
 */
package com.melviria.network;

import com.google.gson.JsonObject;
import com.melviria.MelviRia;
import com.melviria.config.MelviRiaConfig;
import com.melviria.config.TrustedDevices;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.ReferenceCountUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;

public class WebSocketBridge {
    /**
     * The one live bridge. startServer replaces it and stopServer clears it, so getInstance
     * returns null before the first start and after a stop.
     */
    private static WebSocketBridge INSTANCE;

    private final MinecraftServer mcServer;
    /**
     * Maps a message type to its callback, filled by registerHandler and read on Netty worker
     * threads in onWsMessage; the key "_disconnect" is looked up by the bridge itself and called
     * with a null message.
     */
    private final Map<String, BiConsumer<Channel, MessageProtocol.PhoneMessage>> handlers = new ConcurrentHashMap<>();

    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;
    private Channel serverChannel;

    /**
     * Current six-digit code, or null when none is active; it is cleared by a successful code
     * pairing, a wrong or refused code, or a request that finds it expired.
     */
    private String activePairCode;
    /**
     * Epoch milliseconds; a code is accepted while the current time is at or before this value.
     */
    private long pairCodeExpiry;
    /**
     * The only channel whose non-pairing messages reach registered handlers; null when no phone is
     * paired.
     */
    private Channel pairedConnection;

    // SSL context, or null when HTTPS could not be set up.
    // Held as Object so Netty SSL types are only touched where they are used.
    private Object sslCtx;

    // Takeover tracking
    private Channel pendingTakeoverConn;
    /**
     * Device ID from the pair_request that earned the pending takeover; handleTakeoverConfirm adds
     * it to the trusted devices.
     */
    private String pendingTakeoverDeviceId;

    /**
     * Per channel a two-slot array: slot 0 counts messages in the current window and slot 1 holds
     * the window start in milliseconds; onWsClose removes the entry.
     */
    private final Map<Channel, long[]> messageTimestamps = new ConcurrentHashMap<>();

    /**
     * Looked up by the text after the last dot of the requested file name; an extension not listed
     * here is served as application/octet-stream.
     */
    private static final Map<String, String> MIME_TYPES = Map.of(
            "html", "text/html; charset=utf-8",
            "css",  "text/css; charset=utf-8",
            "js",   "application/javascript; charset=utf-8",
            "json", "application/json; charset=utf-8",
            "png",  "image/png",
            "svg",  "image/svg+xml",
            "ico",  "image/x-icon"
    );

    // ================================================================
    //  Lifecycle — static helpers
    // ================================================================

    public WebSocketBridge(MinecraftServer server) {
        this.mcServer = server;
    }

    /**
     * INSTANCE is assigned before start runs, and start failures are only logged, so after a
     * failed bind getInstance still returns the new bridge.
     */
    public static void startServer(MinecraftServer server) {
        if (INSTANCE != null) {
            MelviRia.LOGGER.warn("WebSocket bridge already running, stopping old instance");
            stopServer();
        }
        INSTANCE = new WebSocketBridge(server);
        try {
            INSTANCE.start();
        } catch (Exception e) {
            MelviRia.LOGGER.error("Failed to start MelviRia server: {}", e.getMessage());
        }
    }

    /**
     * Does nothing when no bridge exists; otherwise it stops the channel and event loops and then
     * forgets the instance.
     */
    public static void stopServer() {
        if (INSTANCE != null) {
            INSTANCE.stop();
            INSTANCE = null;
            MelviRia.LOGGER.info("MelviRia server stopped");
        }
    }

    public static WebSocketBridge getInstance() {
        return INSTANCE;
    }

    // ================================================================
    //  Lifecycle — instance methods
    // ================================================================

    private void start() throws Exception {
        // The port is read once here, so a changed port takes effect only after the next stop and
        // start.
        int port = MelviRiaConfig.get().websocketPort;
        // One boss thread accepts connections, and the worker group uses Netty's default thread
        // count for channel I/O.
        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();

        // Initialize SSL for browser sensor support (gyro, camera, mic require HTTPS).
        // If SSL setup fails, the server still runs over plain HTTP.
        try {
            // Throwable is caught, so errors such as missing TLS classes also lead to the
            // plain-HTTP fallback instead of aborting start.
            sslCtx = createSslContext();
            MelviRia.LOGGER.info("HTTPS enabled — use https://YOUR_IP:{} in browser for gyro/camera/mic", port);
        } catch (Throwable e) {
            MelviRia.LOGGER.warn("HTTPS not available ({}). Browser sensors (gyro/camera/mic) require HTTPS.",
                    e.getMessage());
            sslCtx = null;
        }

        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .option(ChannelOption.SO_REUSEADDR, true)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ChannelPipeline p = ch.pipeline();
                        // With TLS available, ProtocolDetectHandler builds the rest of the
                        // pipeline after it sees a connection's first bytes, so one port serves
                        // both TLS and plain clients.
                        if (sslCtx != null) {
                            // HTTPS enabled — dynamic detection via detect handler
                            p.addLast("detect", new ProtocolDetectHandler());
                        } else {
                            // HTTP only
                            p.addLast(new HttpServerCodec());
                            // ConnectionHandler expects whole FullHttpRequest objects, which this
                            // aggregator builds from up to 65536 bytes of body.
                            p.addLast(new HttpObjectAggregator(65536));
                            // Reader idle after 120 s and writer idle after 30 s raise events that
                            // userEventTriggered turns into a close or a ping; all-idle is
                            // disabled.
                            p.addLast(new IdleStateHandler(120, 30, 0, TimeUnit.SECONDS));
                            p.addLast(new ConnectionHandler());
                        }
                    }
                });

        // Binds every IPv4 interface. sync blocks until the bind completes and rethrows a failure
        // such as a port in use into startServer's catch.
        serverChannel = bootstrap.bind("0.0.0.0", port).sync().channel();
        boolean webPanel = MelviRiaConfig.get().webPanelEnabled;
        MelviRia.LOGGER.info("MelviRia server started on port {} (web panel: {}, HTTPS: {})",
                port, webPanel ? "enabled" : "disabled", sslCtx != null ? "enabled" : "disabled");
    }

    /**
     * shutdownGracefully only starts the shutdown, so this returns before the event loop threads
     * have ended.
     */
    private void stop() {
        if (serverChannel != null) serverChannel.close();
        if (bossGroup != null) bossGroup.shutdownGracefully();
        if (workerGroup != null) workerGroup.shutdownGracefully();
    }

    // ================================================================
    //  Public API
    // ================================================================

    public void registerHandler(String messageType, BiConsumer<Channel, MessageProtocol.PhoneMessage> handler) {
        // A second registration for the same type replaces the first.
        handlers.put(messageType, handler);
    }

    /**
     * nextInt(1_000_000) gives 0 to 999999, and the format pads it to six digits, so 4217 becomes
     * "004217". Each call replaces any earlier code, and with an expiry of 120 s the deadline is
     * now plus 120000 ms.
     */
    public String generatePairCode() {
        Random r = new SecureRandom();
        activePairCode = String.format("%06d", r.nextInt(1_000_000));
        pairCodeExpiry = System.currentTimeMillis() + (MelviRiaConfig.get().pairCodeExpirySeconds * 1000L);
        MelviRia.LOGGER.info("Generated pairing code (expires in {}s)", MelviRiaConfig.get().pairCodeExpirySeconds);
        return activePairCode;
    }

    /**
     * A channel that has closed but whose close callback has not run yet already counts as not
     * paired here.
     */
    public boolean isPaired() {
        return pairedConnection != null && pairedConnection.isActive();
    }

    /**
     * The notification and the close frame are written in that order, and the CLOSE listener shuts
     * the socket once the close frame is sent. pairedConnection is cleared right away, so the
     * later onWsClose finds no match and "_disconnect" runs once, here, even if the channel was
     * already inactive.
     */
    public void disconnectPhone() {
        if (pairedConnection != null && pairedConnection.isActive()) {
            pairedConnection.writeAndFlush(new TextWebSocketFrame(
                    MessageProtocol.buildNotification("Disconnected by server operator")));
            pairedConnection.writeAndFlush(new CloseWebSocketFrame(1000, "Disconnected by server"))
                    .addListener(ChannelFutureListener.CLOSE);
        }
        Channel oldConnection = pairedConnection;
        pairedConnection = null;
        BiConsumer<Channel, MessageProtocol.PhoneMessage> disconnectHandler = handlers.get("_disconnect");
        if (oldConnection != null && disconnectHandler != null) {
            disconnectHandler.accept(oldConnection, null);
        }
    }

    /**
     * Messages are dropped without notice while no phone is paired.
     */
    public void sendToPhone(String message) {
        if (isPaired()) {
            pairedConnection.writeAndFlush(new TextWebSocketFrame(message));
        }
    }

    public MinecraftServer getMcServer() {
        return mcServer;
    }

    // ================================================================
    //  Combined connection handler (HTTP + WebSocket)
    // ================================================================

    private class ConnectionHandler extends ChannelInboundHandlerAdapter {
        /**
         * One handler exists per channel; handshaker stays null until a WebSocket upgrade, and the
         * idle handling checks it to treat only upgraded channels as WebSocket ones.
         */
        private WebSocketServerHandshaker handshaker;

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            // Every message is released in the finally block, so the pass-through branch retains
            // first to hand the next handler a reference that is still live.
            try {
                if (msg instanceof FullHttpRequest req) {
                    handleHttpRequest(ctx, req);
                } else if (msg instanceof WebSocketFrame frame) {
                    handleWebSocketFrame(ctx, frame);
                } else {
                    ctx.fireChannelRead(ReferenceCountUtil.retain(msg));
                }
            } finally {
                ReferenceCountUtil.release(msg);
            }
        }

        // ---- HTTP ----

        private void handleHttpRequest(ChannelHandlerContext ctx, FullHttpRequest req) {
            // The handshake URL is built from the Host header and the request URI. Subprotocols
            // are null, extensions are allowed, and frames may be up to 65536 bytes.
            if (HttpHeaderValues.WEBSOCKET.contentEqualsIgnoreCase(req.headers().get(HttpHeaderNames.UPGRADE))) {
                WebSocketServerHandshakerFactory wsFactory = new WebSocketServerHandshakerFactory(
                        "ws://" + req.headers().get(HttpHeaderNames.HOST) + req.uri(),
                        null, true, 65536);
                handshaker = wsFactory.newHandshaker(req);
                if (handshaker == null) {
                    // newHandshaker returns null when the client's WebSocket version is not
                    // supported, and the client then gets the version-unsupported response.
                    WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                } else {
                    // Netty's handshake swaps the HTTP codecs for WebSocket frame codecs, so later
                    // reads on this channel arrive as WebSocketFrame objects.
                    handshaker.handshake(ctx.channel(), req);
                    MelviRia.LOGGER.info("WebSocket connection from {}", ctx.channel().remoteAddress());
                }
                return;
            }

            // This flag gates only file serving; WebSocket upgrades above go ahead even when the
            // panel is disabled.
            if (!MelviRiaConfig.get().webPanelEnabled) {
                sendHttp(ctx, req, HttpResponseStatus.NOT_FOUND, "text/plain", "Web panel disabled");
                return;
            }

            // The query string is cut off, and "/" or an empty path maps to index.html. For
            // example "/app.js?v=2" becomes "/app.js" and then the file name "app.js".
            String path = req.uri();
            if (path.contains("?")) path = path.substring(0, path.indexOf('?'));
            if ("/".equals(path) || path.isEmpty()) path = "/index.html";

            String fileName = path.substring(1);
            // Names holding "..", a backslash or a colon are refused before any lookup under the
            // web/ resource folder.
            if (fileName.contains("..") || fileName.contains("\\") || fileName.contains(":")) {
                sendHttp(ctx, req, HttpResponseStatus.BAD_REQUEST, "text/plain", "Bad request");
                return;
            }

            String resourcePath = "web/" + fileName;
            // The file is read from the classpath, and a missing resource yields a 404.
            try (InputStream is = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
                if (is == null) {
                    sendHttp(ctx, req, HttpResponseStatus.NOT_FOUND, "text/plain", "Not found");
                    return;
                }
                byte[] data = is.readAllBytes();
                // The extension is taken after the last dot, so "img/logo.png" gives "png"; a name
                // without a dot gives "" and falls back to octet-stream.
                String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
                String contentType = MIME_TYPES.getOrDefault(ext, "application/octet-stream");
                FullHttpResponse response = new DefaultFullHttpResponse(
                        HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.wrappedBuffer(data));
                response.headers().set(HttpHeaderNames.CONTENT_TYPE, contentType);
                response.headers().set(HttpHeaderNames.CONTENT_LENGTH, data.length);
                response.headers().set(HttpHeaderNames.CACHE_CONTROL, "public, max-age=3600");
                // A keep-alive request leaves the connection open for further requests, and any
                // other request is closed after the response is written.
                if (HttpUtil.isKeepAlive(req)) {
                    response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
                    ctx.writeAndFlush(response);
                } else {
                    ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
                }
            } catch (Exception e) {
                // Any failure while reading or answering is reported as a 500.
                sendHttp(ctx, req, HttpResponseStatus.INTERNAL_SERVER_ERROR, "text/plain", "Server error");
            }
        }

        // ---- WebSocket ----

        private void handleWebSocketFrame(ChannelHandlerContext ctx, WebSocketFrame frame) {
            // Pairing state is cleared before the close is echoed. retain is needed because
            // channelRead releases the frame in its finally block while handshaker.close still
            // writes it.
            if (frame instanceof CloseWebSocketFrame close) {
                onWsClose(ctx.channel());
                if (handshaker != null) handshaker.close(ctx.channel(), close.retain());
                return;
            }
            if (frame instanceof PingWebSocketFrame) {
                // The pong carries the ping's payload; its content is retained for the same
                // release-in-finally reason.
                ctx.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));
                return;
            }
            if (frame instanceof PongWebSocketFrame) return;
            // Binary frames and any other frame type fall through without a reply.
            if (frame instanceof TextWebSocketFrame textFrame) {
                onWsMessage(ctx.channel(), textFrame.text());
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            // This covers sockets that drop without a close frame. onWsClose compares against the
            // current fields, so a second call after the close-frame path finds no match and
            // "_disconnect" runs only once.
            onWsClose(ctx.channel());
            ctx.fireChannelInactive();
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof IdleStateEvent idle) {
                // Only upgraded channels are affected. After 120 s with nothing read the channel
                // is closed, and after 30 s with nothing written a ping is sent, so the peer's
                // pong counts as read data.
                if (idle.state() == IdleState.READER_IDLE && handshaker != null) {
                    MelviRia.LOGGER.info("WebSocket idle timeout (no data for 120s), closing {}", ctx.channel().remoteAddress());
                    ctx.close();
                } else if (idle.state() == IdleState.WRITER_IDLE && handshaker != null) {
                    ctx.writeAndFlush(new PingWebSocketFrame());
                }
            }
            // Passes every event on, including idle events, to later handlers.
            super.userEventTriggered(ctx, evt);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            MelviRia.LOGGER.error("Server connection error: {}", cause.getMessage());
            // Closing here triggers channelInactive, which runs the pairing cleanup in onWsClose.
            ctx.close();
        }

        /**
         * Unlike file responses, these short text replies always close the connection after
         * writing, whatever keep-alive the request asked for.
         */
        private void sendHttp(ChannelHandlerContext ctx, FullHttpRequest req,
                              HttpResponseStatus status, String contentType, String body) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            FullHttpResponse response = new DefaultFullHttpResponse(
                    HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(bytes));
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, contentType);
            response.headers().set(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
            ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
        }
    }

    // ================================================================
    //  WebSocket message logic (shared by all connection types)
    // ================================================================

    private void onWsMessage(Channel ch, String message) {
        // The rate check comes before parsing, so malformed frames also count against the limit,
        // and a limited channel still gets a notification written back.
        if (!checkRateLimit(ch)) {
            ch.writeAndFlush(new TextWebSocketFrame(
                    MessageProtocol.buildNotification("Rate limited — too many messages")));
            return;
        }

        MessageProtocol.PhoneMessage msg = MessageProtocol.parse(message);
        if (msg == null) {
            ch.writeAndFlush(new TextWebSocketFrame(
                    MessageProtocol.buildNotification("Invalid message format")));
            return;
        }

        // Pair request — always allowed (even when already paired, for takeover flow)
        if ("pair_request".equals(msg.type())) {
            handlePairRequest(ch, msg);
            return;
        }

        // Takeover confirmation
        if ("takeover_confirm".equals(msg.type())) {
            handleTakeoverConfirm(ch);
            return;
        }

        // Reject messages from unpaired connections
        if (ch != pairedConnection) {
            ch.writeAndFlush(new TextWebSocketFrame(
                    MessageProtocol.buildNotification("Not paired — send a pair_request first")));
            return;
        }

        // Unknown types are ignored without a reply, and an exception from a handler is logged
        // while the channel stays open.
        BiConsumer<Channel, MessageProtocol.PhoneMessage> handler = handlers.get(msg.type());
        if (handler != null) {
            try {
                handler.accept(ch, msg);
            } catch (Exception e) {
                MelviRia.LOGGER.error("Error handling message type '{}': {}", msg.type(), e.getMessage());
            }
        }
    }

    /**
     * Called from both the close-frame path and channelInactive; it drops the rate-limit entry,
     * clears a matching pending takeover, and clears a matching pairing with a "_disconnect"
     * callback.
     */
    private void onWsClose(Channel ch) {
        messageTimestamps.remove(ch);
        if (ch == pendingTakeoverConn) {
            pendingTakeoverConn = null;
            pendingTakeoverDeviceId = null;
        }
        if (ch == pairedConnection) {
            pairedConnection = null;
            MelviRia.LOGGER.info("Paired phone disconnected — reverting effects");
            BiConsumer<Channel, MessageProtocol.PhoneMessage> disconnectHandler = handlers.get("_disconnect");
            if (disconnectHandler != null) {
                disconnectHandler.accept(ch, null);
            }
        }
    }

    /**
     * Missing fields default to empty strings. A pair_request from the already-paired channel
     * skips the takeover branch and goes through the normal flow.
     */
    private void handlePairRequest(Channel ch, MessageProtocol.PhoneMessage msg) {
        String code = msg.getString("code", "");
        String deviceId = msg.getString("deviceId", "");

        // === Takeover flow: someone is already paired ===
        if (isPaired() && ch != pairedConnection) {
            // A trusted device ID is checked before the code, and a matching code is not cleared
            // in this branch. A later authorized request replaces the pending takeover channel,
            // and the takeover is applied only on takeover_confirm.
            boolean authorized = false;

            // Check 1: trusted device? → auth by device ID
            if (TrustedDevices.isTrusted(deviceId)) {
                authorized = true;
            }
            // Check 2: valid pairing code? → auth by code (fallback)
            else if (activePairCode != null && System.currentTimeMillis() <= pairCodeExpiry
                    && activePairCode.equals(code)) {
                authorized = true;
            }

            if (authorized) {
                pendingTakeoverConn = ch;
                pendingTakeoverDeviceId = deviceId;
                ch.writeAndFlush(new TextWebSocketFrame(
                        MessageProtocol.buildMessage("takeover_prompt", null)));
                MelviRia.LOGGER.info("Takeover offered to {} (another device is paired)", ch.remoteAddress());
            } else {
                // A refused request ends any active code, so codes cannot be guessed one by one
                activePairCode = null;
                ch.writeAndFlush(new TextWebSocketFrame(
                        MessageProtocol.buildMessage("pair_rejected",
                                createRejectData("Another device is already paired"))));
            }
            return;
        }

        // === Normal pairing flow (no one paired) ===

        // Trusted device → auto-pair
        if (TrustedDevices.isTrusted(deviceId)) {
            pairedConnection = ch;
            ch.writeAndFlush(new TextWebSocketFrame(
                    MessageProtocol.buildMessage("pair_accepted", null)));
            MelviRia.LOGGER.info("Trusted device auto-paired from {}", ch.remoteAddress());
            return;
        }

        // Check pairing code
        if (activePairCode == null || System.currentTimeMillis() > pairCodeExpiry) {
            ch.writeAndFlush(new TextWebSocketFrame(
                    MessageProtocol.buildMessage("pair_rejected",
                            createRejectData("No active pairing code — use /melviria pair in-game"))));
            activePairCode = null;
            return;
        }
        if (!activePairCode.equals(code)) {
            // A wrong code ends the active one, so codes cannot be guessed one by one
            activePairCode = null;
            ch.writeAndFlush(new TextWebSocketFrame(
                    MessageProtocol.buildMessage("pair_rejected",
                            createRejectData("Invalid pairing code"))));
            return;
        }

        // Pair successful — add to trusted devices
        pairedConnection = ch;
        activePairCode = null;
        // An empty device ID is not stored, so such a phone must use a code every time.
        if (!deviceId.isEmpty()) {
            TrustedDevices.addDevice(deviceId);
        }
        ch.writeAndFlush(new TextWebSocketFrame(
                MessageProtocol.buildMessage("pair_accepted", null)));
        MelviRia.LOGGER.info("Phone paired successfully from {}", ch.remoteAddress());
    }

    /**
     * The new channel is swapped in before the old one is closed, so the old channel's later
     * onWsClose finds no match and "_disconnect" runs only here for it. Confirming twice fails the
     * second time because the pending fields are cleared.
     */
    private void handleTakeoverConfirm(Channel ch) {
        if (ch != pendingTakeoverConn) {
            ch.writeAndFlush(new TextWebSocketFrame(
                    MessageProtocol.buildNotification("No pending takeover for this connection")));
            return;
        }

        // Swap in the new controller, keeping the old connection for cleanup
        Channel oldConnection = pairedConnection;
        pairedConnection = ch;

        // Add to trusted devices so next time they auto-pair
        if (pendingTakeoverDeviceId != null && !pendingTakeoverDeviceId.isEmpty()) {
            TrustedDevices.addDevice(pendingTakeoverDeviceId);
        }
        pendingTakeoverConn = null;
        pendingTakeoverDeviceId = null;

        if (oldConnection != null) {
            // Reset effects for the old controller
            BiConsumer<Channel, MessageProtocol.PhoneMessage> disconnectHandler = handlers.get("_disconnect");
            if (disconnectHandler != null) {
                disconnectHandler.accept(oldConnection, null);
            }
            // Send notification + close old connection
            if (oldConnection.isActive()) {
                oldConnection.writeAndFlush(new TextWebSocketFrame(
                        MessageProtocol.buildNotification("Another device has taken over control")));
                oldConnection.writeAndFlush(new CloseWebSocketFrame(1000, "Replaced by another device"))
                        .addListener(ChannelFutureListener.CLOSE);
            }
        }

        // Accept the new controller
        ch.writeAndFlush(new TextWebSocketFrame(
                MessageProtocol.buildMessage("pair_accepted", null)));
        MelviRia.LOGGER.info("Device takeover completed — new controller: {}", ch.remoteAddress());
    }

    /**
     * Builds the data object for pair_rejected with a single "reason" property.
     */
    private JsonObject createRejectData(String reason) {
        JsonObject data = new JsonObject();
        data.addProperty("reason", reason);
        return data;
    }

    /**
     * A fixed window that starts at a channel's first message, not at clock seconds. With a limit
     * of 20 and a window started at t=1000, the 21st message at t=1500 makes the count 21 and
     * returns false. A message at t=2001 is more than 1000 ms later, so the count resets and then
     * becomes 1.
     */
    private boolean checkRateLimit(Channel ch) {
        int maxPerSecond = MelviRiaConfig.get().maxMessagesPerSecond;
        long now = System.currentTimeMillis();
        // A new channel starts with a count of 0 and a window starting now; the same array is then
        // updated in place.
        long[] ts = messageTimestamps.computeIfAbsent(ch, k -> new long[]{0, now});
        if (now - ts[1] > 1000) {
            ts[0] = 0;
            ts[1] = now;
        }
        ts[0]++;
        return ts[0] <= maxPerSecond;
    }

    // ================================================================
    //  Protocol-detect handler — dispatches to HTTP or HTTPS per connection.
    //  Inactive when SSL is disabled (sslCtx == null).
    // ================================================================

    private class ProtocolDetectHandler extends ChannelInboundHandlerAdapter {
        /**
         * Runs once per connection on the first read and picks TLS or plain HTTP from the first
         * byte, which it peeks without consuming. An empty buffer yields 0 and counts as plain
         * HTTP, and a plain request starts with a method letter such as 'G' (71), which lies
         * outside the TLS range.
         */
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            if (msg instanceof ByteBuf buf) {
                ChannelPipeline p = ctx.pipeline();
                // TLS records start with a content type byte in 20..24 (handshake is 22)
                int first = buf.readableBytes() > 0 ? buf.getUnsignedByte(buf.readerIndex()) : 0;
                if (first >= 20 && first <= 24) {
                    // sslCtx is guaranteed non-null (ProtocolDetectHandler only added when sslCtx != null)
                    io.netty.handler.ssl.SslContext realCtx = (io.netty.handler.ssl.SslContext) sslCtx;
                    // The named handlers are chained after this one in order ssl, http-codec,
                    // http-aggregator, idle, ws-handler, giving the same pipeline as the HTTP-only
                    // branch with TLS in front.
                    p.addAfter(ctx.name(), "ssl", realCtx.newHandler(ctx.alloc()));
                    p.addAfter("ssl", "http-codec", new HttpServerCodec());
                } else {
                    p.addAfter(ctx.name(), "http-codec", new HttpServerCodec());
                }
                p.addAfter("http-codec", "http-aggregator", new HttpObjectAggregator(65536));
                p.addAfter("http-aggregator", "idle", new IdleStateHandler(120, 30, 0, TimeUnit.SECONDS));
                p.addAfter("idle", "ws-handler", new ConnectionHandler());
                // Removing itself means later reads skip detection.
                p.remove(this);
            }
            // The unconsumed buffer is passed on after removal, so the TLS handler or HTTP codec
            // sees the connection's first bytes; non-buffer messages pass on without any change to
            // the pipeline.
            ctx.fireChannelRead(msg);
        }
    }

    // ================================================================
    //  SSL context creation — tries SelfSignedCertificate (Netty utility),
    //  falls back to a keytool-generated PKCS12 keystore.
    // ================================================================

    private Object createSslContext() throws Exception {
        // Strategy 1: Netty SelfSignedCertificate
        try {
            io.netty.handler.ssl.util.SelfSignedCertificate ssc =
                    new io.netty.handler.ssl.util.SelfSignedCertificate("MelviRia");
            return io.netty.handler.ssl.SslContextBuilder
                    .forServer(ssc.certificate(), ssc.privateKey())
                    .build();
        } catch (Throwable e) {
            MelviRia.LOGGER.debug("Netty SelfSignedCertificate unavailable ({}), trying keytool…", e.getMessage());
        }

        // Strategy 2: keytool → PKCS12
        Path dataDir = mcServer.method_3831().resolve("config");
        Files.createDirectories(dataDir);
        Path ksPath = dataDir.resolve("melviria-ssl.p12");
        String password = "melviria";

        // An existing keystore file is reused as it is and is never regenerated here.
        if (!Files.exists(ksPath)) {
            // Uses the keytool found under the running JVM's java.home directory.
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(
                    keytool,
                    "-genkeypair", "-alias", "melviria", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=MelviRia",
                    "-storetype", "PKCS12", "-keystore", ksPath.toString(),
                    "-storepass", password, "-keypass", password)
                    .redirectErrorStream(true)
                    .start();
            // The tool gets 15 seconds; a timeout or a nonzero exit raises an exception, and start
            // then falls back to plain HTTP.
            if (!p.waitFor(15, TimeUnit.SECONDS) || p.exitValue() != 0) {
                throw new Exception("keytool failed (exit " + p.exitValue() + ")");
            }
            MelviRia.LOGGER.info("Generated SSL certificate at {}", ksPath);
        }

        // The keystore is loaded with the same password given to keytool, and the key manager uses
        // the platform's default algorithm.
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream is = Files.newInputStream(ksPath)) {
            ks.load(is, password.toCharArray());
        }
        javax.net.ssl.KeyManagerFactory kmf =
                javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        return io.netty.handler.ssl.SslContextBuilder.forServer(kmf).build();
    }
}
