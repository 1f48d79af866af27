/*
 * Relays core events to a DownloadManager: codes 2001 and 2002 mark a task stopped and post a
 * status refresh, and 2003 starts a task from the event data.
 */
package unnamed;

class DownloadMessageHandler implements CoreEventListener {
    final DownloadManager manager;

    DownloadMessageHandler(DownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEvent(int what, int taskId, int remove, Object data) {
        switch(what) {
            case 2001: {
                BaseDownloadTask task = this.manager.removeTaskById(taskId);
                if(task != null) {
                    task.markStopped();
                }

                this.manager.postStatus(null, null);
                return;
            }
            case 2002: {
                // A nonzero remove flag takes the task out of the manager; zero only looks it up,
                // so the task stays registered while marked stopped.
                BaseDownloadTask task = remove != 0 ? this.manager.removeTaskById(taskId) : this.manager.findTaskById(taskId);
                if(task != null) {
                    task.markStopped();
                }

                this.manager.postStatus(null, null);
                return;
            }
            case 2003: {
                // Data must be a String array with at least two entries, or the cast or indexing
                // throws.
                String[] args = (String[])data;
                this.manager.startTask(args[0], args[1]);
            }
        }
    }
}
