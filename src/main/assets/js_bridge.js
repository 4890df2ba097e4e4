// Injected by BridgeWebViewClient after each page load.
// Page -> app: WebViewJavascriptBridge.callHandler(name, data, function (response) {...})
// App -> page: WebViewJavascriptBridge.registerHandler(name, function (data, respond) {...})
;(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var SCHEME = 'wvjbscheme';
    var QUEUE_HAS_MESSAGE = '__WVJB_QUEUE_MESSAGE__';
    var queue = [];
    var handlers = {};
    var callbacks = {};
    var nextId = 1;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    function enqueue(message, callback) {
        if (callback) {
            var id = 'cb_' + (nextId++) + '_' + new Date().getTime();
            callbacks[id] = callback;
            message.callbackId = id;
        }
        queue.push(message);
        frame.src = SCHEME + '://' + QUEUE_HAS_MESSAGE;
    }

    function callHandler(handlerName, data, callback) {
        if (typeof data === 'function') {
            callback = data;
            data = null;
        }
        enqueue({handlerName: handlerName, data: data}, callback);
    }

    function send(data, callback) {
        enqueue({data: data}, callback);
    }

    function registerHandler(handlerName, handler) {
        handlers[handlerName] = handler;
    }

    function _fetchQueue() {
        var messages = queue;
        queue = [];
        return messages;
    }

    function _handleMessageFromNative(message) {
        setTimeout(function () {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                if (callback) {
                    delete callbacks[message.responseId];
                    callback(message.responseData);
                }
                return;
            }
            var respond = function () {
            };
            if (message.callbackId) {
                var callbackId = message.callbackId;
                respond = function (responseData) {
                    enqueue({responseId: callbackId, responseData: responseData});
                };
            }
            var handler = handlers[message.handlerName];
            if (handler) {
                handler(message.data, respond);
            }
        }, 0);
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        send: send,
        registerHandler: registerHandler,
        _fetchQueue: _fetchQueue,
        _handleMessageFromNative: _handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
