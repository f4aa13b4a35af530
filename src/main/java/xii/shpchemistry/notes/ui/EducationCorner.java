package xii.shpchemistry.notes.ui;

/** The dashboard's education-corner section: stored config entry 3. */
public class EducationCorner extends OnlineEdu {
    @Override
    protected int entryIndex() {
        return 3;
    }
}
