package o;

/** Built by {@link ModuleBuilder}. */
public interface RenderHandle {}
