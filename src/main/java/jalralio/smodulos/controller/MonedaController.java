package jalralio.smodulos.controller;

/**
 * Declared by the statistics screens; they call nothing of it.
 */
public class MonedaController {
}
