/*
 * Generic over the presenter type, so each view names its own.
 */
package app.mvp;

/**
 * A screen driven by a presenter; the presenter hands itself to the view when it is created.
 */
public interface MvpView<P> {
    void setPresenter(P presenter);
}
