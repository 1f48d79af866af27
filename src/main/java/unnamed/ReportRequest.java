/*
 * Pending score report, valid only when its report list has entries.
 */
package unnamed;

import java.util.List;

class ReportRequest implements Validatable {

    List reportList;

    @Override
    public boolean isValid() {
        return !CoreUtil.isEmptyList(reportList);
    }
}
