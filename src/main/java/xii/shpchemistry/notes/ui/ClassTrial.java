package xii.shpchemistry.notes.ui;

/** The dashboard's class-trial section: stored config entry 1. */
public class ClassTrial extends OnlineEdu {
    @Override
    protected int entryIndex() {
        return 1;
    }
}
