/*
 * Tracks in-flight requests in a static list, sends them to RequestManager with the single
 * instance as listener, and completes them when RequestManager reports back. A result event (150)
 * or a cancel event (151) removes the request by id, cancels its timer and reports to its
 * callback. Every list access and the id counter lock the same list.
 */
package unnamed;

import java.util.ArrayList;

public class TaskRegistry implements CoreEventListener {
    private static int idCounter;
    private static ArrayList requests;
    private static TaskRegistry instance;

    static {
        TaskRegistry.idCounter = 65535;
        TaskRegistry.requests = new ArrayList<>();
        TaskRegistry.instance = new TaskRegistry();
    }

    private TaskRegistry() {
        super();
    }

    /**
     * Ids start at 65535 and rise by one; the lock gives concurrent callers distinct values.
     */
    public static int nextId() {
        synchronized(TaskRegistry.requests) {
            return TaskRegistry.idCounter++;
        }
    }

    /**
     * Only removes the request; its timer is not cancelled and its callback is not told, and a
     * later 150 or 151 event for that id finds nothing and returns.
     */
    public static final void cancelTask(int requestId) {
        TaskRegistry.removeTask(requestId);
    }

    /**
     * The request is added before it is submitted, so it is already listed when a response
     * arrives. Types 7 and 8 go out as a body to the API domain plus the request path. Other types
     * are neither stored nor sent.
     */
    public static final void addRequest(BaseRequest request) {
        switch(request.getType()) {
            case 1: 
            case 2: 
            case 3: {
                synchronized(TaskRegistry.requests) {
                    TaskRegistry.requests.add(request);
                    RequestManager.submitRequest(request.id, request, TaskRegistry.instance);
                }

                break;
            }
            case 7: 
            case 8: {
                synchronized(TaskRegistry.requests) {
                    TaskRegistry.requests.add(request);
                    RequestManager.submitBody(request.id, ServerConfig.getApiDomain() + request.getPath(), request.getParams(), TaskRegistry.instance);
                }

                break;
            }
            default:
                break;
        }
    }

    /**
     * Linear scan that removes the first match, or returns null, so a repeated or late event for
     * the same id is ignored.
     */
    private static BaseRequest removeTask(int requestId) {
        synchronized(TaskRegistry.requests) {
            int size = TaskRegistry.requests.size();
            for(int i = 0; i < size; i++) {
                if(((BaseRequest)TaskRegistry.requests.get(i)).id == requestId) {
                    return (BaseRequest)TaskRegistry.requests.remove(i);
                }
            }

            return null;
        }
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object data) {
        BaseRequest request;
        switch(what) {
            case 150: {
                HttpResponse response = ((HttpResponse)data);
                request = TaskRegistry.removeTask(response.getRequestId());
                if(request == null) {
                    return;
                }

                request.cancelTimer();
                // Integer division passes only 200 and 201, since 200/2 and 201/2 give 100; 204/2
                // gives 102 and counts as failure.
                if(response.getStatusCode() / 2 != 100) {
                    if(request.callback != null) {
                        request.callback.onResult(request.id, request.callbackCode, response.getStatusCode(), request);
                    }

                    return;
                }

                Object result;
                try {
                    result = request.parse(response.readBody());
                }
                catch(Exception e) {
                    e.printStackTrace();
                    result = null;
                }

                // A parse exception or null result sends the status code in place of the parsed
                // object.
                if(result == null) {
                    if(request.callback != null) {
                        request.callback.onResult(request.id, request.callbackCode, response.getStatusCode(), request);
                    }

                    return;
                }

                if(request.callback != null) {
                    request.callback.onResult(request.id, request.callbackCode, result, request);
                }

                return;
            }
            case 151: {
                CancelMessage message = ((CancelMessage)data);
                request = TaskRegistry.removeTask(message.getId());
                if(request == null) {
                    return;
                }

                request.cancelTimer();
                if(request.callback == null) {
                    return;
                }

                // -1 takes the place of a status code to signal cancellation.
                request.callback.onResult(request.id, request.callbackCode, -1, request);
                return;
            }
            default:
                break;
        }
    }
}
