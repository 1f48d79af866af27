package unnamed;

/**
 * Turns event 65537 into task 100 on the tab through MessageSender, and only when the first param
 * is 1.
 */
class MyTabNotifyListener implements DispatchListener {

    final MyTab tab;

    MyTabNotifyListener(MyTab tab) {
        this.tab = tab;
    }

    @Override
    public void onDispatch(Object sender, int eventId, Object... params) {
        Logger2.logInfo("MyTab", "onNotify eventId = " + eventId);
        switch (eventId) {
            case 65537: {
                // The first param must be an Integer; a missing or other-typed param throws here.
                if (((Integer) params[0]) == 1) {
                    new MessageSender(tab, 100).send(null);
                }
                break;
            }
        }
    }
}
