/*
 * Forwards each core event to the hub's dispatcher as code 0x30001, passing only param; base, id
 * and ret are dropped.
 */
package unnamed;

class EventForwarder implements CoreEventListener {
  final EventHub hub;

  EventForwarder(EventHub pHub) {
    hub = pHub;
  }

  @Override
  public void onEvent(int base, int id, int ret, Object param) {
    hub.dispatcher.dispatch(0x30001, param);
  }
}
