package unnamed;

import java.util.List;

class UploadRequest implements Validatable {

    List uploadList;

    @Override
    public boolean isValid() {
        // Pending only while uploadList has entries.
        return !CoreUtil.isEmptyList(uploadList);
    }
}
