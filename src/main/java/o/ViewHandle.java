package o;

/** Built by {@link ViewBinder}. */
public interface ViewHandle {
}
