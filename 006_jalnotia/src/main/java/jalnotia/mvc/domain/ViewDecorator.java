package jalnotia.mvc.domain;

/**
 * A <code>View</code> that renders around another View, the decorated one. It passes its
 * <code>Controller</code> on to the decorated View and shares its content type.
 * 
 * 
 */
public abstract class ViewDecorator extends View {

    private View decorated;

    public View getDecorated() {
        return decorated;
    }

    public void setDecorated(View decorated) {
        this.decorated = decorated;
    }

    @Override
    public void setController(Controller controller) {
        super.setController(controller);
        if (getDecorated() != null) {
            getDecorated().setController(controller);
        }
    }

    @Override
    public String getContentType() {
        return getDecorated().getContentType();
    }

}
