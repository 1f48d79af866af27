package unnamed;

import java.util.List;

/**
 * Favorite and history lists, the result type stored after a favorites sync (type 16).
 */
class SyncPayload {
    List favorites;
    List histories;
}
