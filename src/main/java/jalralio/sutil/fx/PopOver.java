package jalralio.sutil.fx;

/**
 * The pop-over of the statistics screens: ControlsFX's.
 */
public class PopOver extends org.controlsfx.control.PopOver {
}
