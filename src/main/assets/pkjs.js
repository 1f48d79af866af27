/*
 * The page side of the bridge between a game page and the app. The app injects this script when
 * the page has loaded, then raises sys:init.
 *
 * A page calls the app with PKJSBridge.call(func, params, callback) and listens to the app's
 * events (sys:init, sys:onpause, sys:onresume, menu:share) with PKJSBridge.on(event, handler).
 * Pages that load before the bridge wait for the document event PKJSBridgeReady.
 *
 * Calls wait in a queue; the page asks the app to fetch them by loading pkbg://dispatch_message,
 * and the app takes them with _fetchQueue, which hands them over as
 * pkbg://private/setresult/SCENE_FETCHQUEUE&<base64 of a JSON array of JSON strings>.
 * The app answers calls and raises events through _handleMessageFromPKApp.
 *
 * In the accelerated view this script is the JavaScript API of the browser core's extension
 * PKXwalkBridge (assets/extensions-config.json): calls go to the extension as its messages, and
 * the app's answers and events come back through PKXwalkBridge.handleMessageFromPKApp or as the
 * extension's messages.
 */
(function () {
    if (window.PKJSBridge) {
        return;
    }
    var xwalk = typeof extension !== 'undefined';
    var queue = [];
    var callbacks = {};
    var handlers = {};
    var sequence = 0;
    var frame = null;

    function load(url) {
        if (!frame) {
            frame = document.createElement('iframe');
            frame.style.display = 'none';
            document.documentElement.appendChild(frame);
        }
        frame.src = url;
    }

    function encode(text) {
        return btoa(unescape(encodeURIComponent(text)));
    }

    window.PKJSBridge = {
        call: function (func, params, callback) {
            var id = 'cb_' + (++sequence) + '_' + new Date().getTime();
            if (callback) {
                callbacks[id] = callback;
            }
            var message = JSON.stringify({__msg_type: 'call', __callback_id: id, func: func, params: params || {}});
            if (xwalk) {
                extension.postMessage(message);
                return;
            }
            queue.push(message);
            load('pkbg://dispatch_message');
        },

        on: function (event, handler) {
            (handlers[event] = handlers[event] || []).push(handler);
        },

        _fetchQueue: function () {
            var messages = JSON.stringify(queue);
            queue = [];
            load('pkbg://private/setresult/SCENE_FETCHQUEUE&' + encode(messages));
            return messages;
        },

        _handleMessageFromPKApp: function (message) {
            var msg = typeof message === 'string' ? JSON.parse(message) : message;
            var result = null;
            if (msg.__msg_type === 'callback') {
                var callback = callbacks[msg.__callback_id];
                delete callbacks[msg.__callback_id];
                if (callback) {
                    result = callback(msg.__params);
                }
            } else if (msg.__msg_type === 'event') {
                var list = handlers[msg.__event_id] || [];
                for (var i = 0; i < list.length; i++) {
                    result = list[i](msg.__params);
                }
            }
            if (!xwalk) {
                load('pkbg://private/setresult/SCENE_HANDLEMSGFROMPK&' + encode(JSON.stringify(result === undefined ? null : result)));
            }
            return result;
        }
    };
    if (xwalk) {
        exports.handleMessageFromPKApp = window.PKJSBridge._handleMessageFromPKApp;
        extension.setMessageListener(exports.handleMessageFromPKApp);
    }

    var ready = document.createEvent('Events');
    ready.initEvent('PKJSBridgeReady', false, false);
    document.dispatchEvent(ready);
})();
