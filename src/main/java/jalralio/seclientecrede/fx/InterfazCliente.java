/*
 * Builds a JavaFX statistics panel for client credit: a strip of three credit-kind tabs sits above
 * a toolbar (date range, grouping mode, chart type) and a Gráfica/Tabla tab pane. The stored data
 * is rebuilt into table rows by TableBuilder and into chart series by ChartBuilder, which writes
 * into listData through chartValue. That data lives in the public collections: data per kind,
 * dataExtra for the combined kind, and the dataTime counterparts for single-day or hourly ranges.
 * cambiar either flips the shared generar property or clears and rebuilds both views, while
 * procesar rebuilds only the visible view and records lastModo. Both queue their work with
 * Platform.runLater, so the controls are touched only on the JavaFX application thread whatever
 * thread calls them.
 */
package jalralio.seclientecrede.fx;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import javax.swing.JFrame;

import jalralio.seventase.reportes.InterfazFX;
import jalralio.smodulos.controller.EstadisticaController;
import jalralio.smodulos.util.ChartBuilder;
import jalralio.smodulos.util.TableBuilder;
import jalralio.sutil.fx.PopOver;
import jalralio.sutil.fx.chart.ChartEngine;
import jalralio.sutil.fx.control.ChartDatePicker;
import jalralio.sutil.fx.control.Menu;
import jalralio.sutil.fx.control.TabEnumerator;
import jalralio.sutil.fx.interfaces.TableViewData;
import jalralio.sutil.fx.util.Enumerators;
import jalralio.sutil.fx.util.ToolsFX;

/**
 * Root pane handed out by getRoot; its own children are only tabPaneModo and vboxRoot, placed with
 * anchors.
 */
public class InterfazCliente extends AnchorPane implements InterfazFX {

    /**
     * Series drawn by the chart; the chart's data property is bound to chartValue, which returns
     * this list, so changing its contents changes what the chart draws.
     */
    public ObservableList<XYChart.Series<String, Number>> listData;
    /**
     * Passed as the target of every ChartBuilder generation call and bound to
     * chart.dataProperty(); since it never notifies listeners, the binding keeps listData for the
     * life of the chart.
     */
    public ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> chartValue;

    ChartDatePicker datePicker;
    CategoryAxis categoryAxis;

    /**
     * Grouping mode selector; any index change runs cambiar, and choosing MESES inserts choiceDia
     * into the toolbar.
     */
    public ChoiceBox<Enumerators.Modo> choiceBoxModo;
    public ChoiceBox<Enumerators.Grafica> choiceChart;
    public HBox hboxMenu;
    /**
     * Mode recorded by the last procesar call; cambiar compares the current selection with it to
     * choose between toggling generar and rebuilding locally.
     */
    public Enumerators.Modo lastModo = Enumerators.Modo.AUTOMATICO;

    Label label;
    Label labelTitulo;
    public Menu menu;

    HBox hboxGrafica;
    NumberAxis numberAxis;
    PopOver pop;
   
    TabPane tabPane;
    Tab tabGrafica;

    Tab tabTabla;

    TableView<TableViewData> tabla;

    XYChart<String, Number> chart;

    Button botonAtras;

    /**
     * Day choice from 1 to 31, placed in the toolbar only while the mode is MESES and read through
     * getChoiceDia.
     */
    public ChoiceBox<Integer> choiceDia;
    boolean porHoras;

    /**
     * Row listener from TableBuilder, passed to every table generation call so each rebuilt table
     * receives it.
     */
    ChangeListener<TableViewData> change;

    /**
     * Built once with the chart, both axes, both date pickers, generar and choiceChart; every
     * chart rebuild in this class goes through it.
     */
    ChartBuilder chartBuilder;
    public DecimalFormat decimalFormat;
    /**
     * When true, procesar draws a multi-day chart and then sets it back to false; the Gráfica tab
     * listener calls procesar while it is true.
     */
    public boolean generatedChart = false;
    /**
     * Table counterpart of generatedChart: the Tabla tab listener calls procesar while it is true,
     * and procesar clears it after every table build.
     */
    public boolean generatedTable = false;

    /**
     * Per-kind records for multi-day ranges, holding all three CreditoClientes keys from
     * construction on; the drawing code here reads only the RECUPERADO and OTORGADO lists and
     * takes the combined kind from dataExtra.
     */
    public HashMap<Enumerators.CreditoClientes, ArrayList<EstadisticaController.Data>> data;
    /**
     * Named records used instead of data while RECUPERADO_OTORGADO is selected; in HORAS mode
     * procesar replaces this list with the result of dropToDayName.
     */
    public ArrayList<EstadisticaController.DataName> dataExtra;

    /**
     * Time-stamped records used when the start and end dates are equal or the mode is HORAS, keyed
     * like data; the combined kind reads dataTimeExtra instead.
     */
    public HashMap<Enumerators.CreditoClientes, ArrayList<EstadisticaController.DataTime>> dataTime;
    public ArrayList<EstadisticaController.DataNameTime> dataTimeExtra;

    /**
     * Top tab strip that picks the credit kind; every tab added is a TabEnumerator, which the
     * casts in getSeleccion and in the selection listener depend on.
     */
    public TabPane tabPaneModo;

    public TabEnumerator<Enumerators.CreditoClientes> tabCreditoRecuperado;
    public TabEnumerator<Enumerators.CreditoClientes> tabCreditoOtorgado;
    public TabEnumerator<Enumerators.CreditoClientes> tabCreditoRecuperadoOtorgado;

    VBox vboxRoot = new VBox();
    public boolean animaciones = false;

    /**
     * When true, ChartEngine.addExtras is reapplied to the chart after each rebuild in procesar
     * and cambiar.
     */
    public boolean extras = false;
    /**
     * Mirrors the menu's Valores checkbox; when true, the value pop-over is reattached after every
     * rebuild.
     */
    public boolean valuePopOver = false;

    /**
     * Flipped rather than set by cambiar, so each toggle is a change that its listeners see; it is
     * also handed to ChartBuilder and the date picker.
     */
    SimpleBooleanProperty generar;

    JFrame mainFrame;

    /**
     * Builds the controls, wires the listeners and fills the mode list; any exception is printed
     * and logged, leaving the pane only partly built. The options menu is not created here, so
     * until createMenu runs, the credit-kind listener leaves ignorarTotales unchanged for the two
     * single kinds.
     */
    public InterfazCliente(SimpleBooleanProperty generar, DecimalFormat decimalFormat, JFrame mainFrame) {

        try {
            this.mainFrame = mainFrame;
            this.generar = generar;
            listData = FXCollections.observableArrayList();
            // Always exposes listData; listeners are ignored
            chartValue = new ObservableValue<ObservableList<XYChart.Series<String, Number>>>() {

                @Override
                public void addListener(ChangeListener<? super ObservableList<XYChart.Series<String, Number>>> listener) {
                }

                @Override
                public void removeListener(ChangeListener<? super ObservableList<XYChart.Series<String, Number>>> listener) {
                }

                @Override
                public ObservableList<XYChart.Series<String, Number>> getValue() {
                    return listData;
                }

                @Override
                public void addListener(InvalidationListener listener) {
                }

                @Override
                public void removeListener(InvalidationListener listener) {
                }
            };
            choiceDia = new ChoiceBox();
            // Fills days 1 through 31; selectLast then preselects 31.
            for (int i = 1; i < 32; i++) {
                choiceDia.getItems().add(i);
            }
            choiceDia.getSelectionModel().selectLast();

            tabPaneModo = new TabPane();
            tabCreditoRecuperado = new TabEnumerator("Crédito Recuperado");
            tabCreditoOtorgado = new TabEnumerator("Crédito Otorgado");
            tabCreditoRecuperadoOtorgado = new TabEnumerator("Crédito Recuperado / Otorgado");

            // Each tab carries its CreditoClientes value, which getSeleccion returns and
            // datePicker.setDates receives when the tab is chosen.
            tabCreditoRecuperado.setEnumerator(Enumerators.CreditoClientes.RECUPERADO);
            tabCreditoOtorgado.setEnumerator(Enumerators.CreditoClientes.OTORGADO);
            tabCreditoRecuperadoOtorgado.setEnumerator(Enumerators.CreditoClientes.RECUPERADO_OTORGADO);

            tabCreditoRecuperado.setGraphic(new ImageView(new Image(this.getClass().getResourceAsStream("/jalralio/seclientecrede/resources/utilidad16.png"))));
            tabCreditoOtorgado.setGraphic(new ImageView(new Image(this.getClass().getResourceAsStream("/jalralio/seclientecrede/resources/money16.png"))));
            tabCreditoRecuperadoOtorgado.setGraphic(new ImageView(new Image(this.getClass().getResourceAsStream("/jalralio/seclientecrede/resources/bascula16.png"))));

            tabPaneModo.getTabs().add(tabCreditoRecuperado);
            tabPaneModo.getTabs().add(tabCreditoOtorgado);
            tabPaneModo.getTabs().add(tabCreditoRecuperadoOtorgado);
            // Tabs cannot be closed, so all three credit kinds stay selectable.
            tabPaneModo.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);

            hboxGrafica = new HBox();
            choiceChart = new ChoiceBox();
            data = new HashMap<>();
            dataExtra = new ArrayList<>();
            dataTime = new HashMap<>();
            dataTimeExtra = new ArrayList<>();
            tabPane = new TabPane();
            tabGrafica = new Tab("Gráfica");
            tabTabla = new Tab("Tabla");
            hboxMenu = new HBox();
            datePicker = new ChartDatePicker();
            categoryAxis = new CategoryAxis();
            numberAxis = new NumberAxis();
            chart = new LineChart(categoryAxis, numberAxis);
            this.decimalFormat = decimalFormat;
            label = new Label();
            choiceBoxModo = new ChoiceBox();
            tabla = new TableView();
            change = TableBuilder.getChangeListener();
            pop = new PopOver();
            super.getChildren().add(tabPaneModo);
            super.getChildren().add(vboxRoot);

            AnchorPane.setTopAnchor(tabPaneModo, 0.0);
            AnchorPane.setRightAnchor(tabPaneModo, 0.0);
            AnchorPane.setLeftAnchor(tabPaneModo, 0.0);

            // vboxRoot is added after tabPaneModo and is drawn over it; starting 35 pixels down
            // leaves only the tab headers of tabPaneModo visible above the toolbar.
            AnchorPane.setTopAnchor(vboxRoot, 35.0);
            AnchorPane.setBottomAnchor(vboxRoot, 0.0);
            AnchorPane.setLeftAnchor(vboxRoot, 0.0);
            AnchorPane.setRightAnchor(vboxRoot, 0.0);

            vboxRoot.getChildren().add(hboxMenu);
            vboxRoot.getChildren().add(tabPane);

            tabPane.getTabs().add(tabGrafica);
            tabPane.getTabs().add(tabTabla);

            tabTabla.setContent(tabla);

            this.setStyle("-fx-background-color: white");

            tabGrafica.setContent(hboxGrafica);

            hboxGrafica.getChildren().add(chart);

            ToolsFX.setAnchors(hboxGrafica, 0.0);

            HBox.setHgrow(chart, Priority.ALWAYS);
            initChartChoice(choiceChart);

            // Selects the third entry that initChartChoice placed in choiceChart, so ChartBuilder
            // is created with a selection already in place.
            choiceChart.getSelectionModel().select(2);
            chartBuilder = new ChartBuilder(choiceChart, decimalFormat, datePicker.getPickerInicio(), datePicker.getPickerFin(), generar, chart, numberAxis, categoryAxis, hboxGrafica);

            pop.setDetachable(true);
            pop.setDetached(false);
            pop.arrowSizeProperty().bind(new SimpleDoubleProperty(12));
            pop.arrowIndentProperty().bind(new SimpleDoubleProperty(12));
            pop.arrowLocationProperty().bind(new SimpleObjectProperty(PopOver.ArrowLocation.BOTTOM_CENTER));

            pop.cornerRadiusProperty().bind(new SimpleDoubleProperty(6));

            // Each index change calls cambiar, including the selectFirst during construction; that
            // queued work runs after the constructor, when tabPaneModo and the date picker are
            // fully set up.
            choiceBoxModo.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
                cambiar();
            });
            choiceBoxModo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                if (choiceBoxModo.getSelectionModel().getSelectedItem() == Enumerators.Modo.MESES) {
                    // Index 3 puts choiceDia right before choiceBoxModo, after the date picker and
                    // its separator; this needs the toolbar children added below, which are in
                    // place before the first selection at selectFirst.
                    hboxMenu.getChildren().add(3, choiceDia);
                } else if (hboxMenu.getChildren().contains(choiceDia)) {
                    hboxMenu.getChildren().remove(choiceDia);
                }
            });
            hboxMenu.getChildren().add(new ImageView(new Image(this.getClass().getResourceAsStream("/jalralio/seclientecrede/resources/clientEst24.png"))));

            hboxMenu.getChildren().add(datePicker);
            hboxMenu.getChildren().add(new Separator(Orientation.VERTICAL));
            hboxMenu.getChildren().add(choiceBoxModo);
            hboxMenu.getChildren().add(new Separator(Orientation.VERTICAL));
            hboxMenu.getChildren().add(choiceChart);

            hboxMenu.setAlignment(Pos.CENTER_LEFT);
            hboxMenu.setPadding(new Insets(10));
            hboxMenu.setSpacing(10);
            hboxMenu.setMaxHeight(50);
            hboxMenu.setMinHeight(50);

            // The category axis does not range itself; the builders receive categoryAxis with
            // every generation call.
            categoryAxis.setAutoRanging(false);
            VBox.setVgrow(tabPane, Priority.ALWAYS);

            tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);

            choiceBoxModo.getItems().add(Enumerators.Modo.AUTOMATICO);
            choiceBoxModo.getItems().add(Enumerators.Modo.DIAS);
            choiceBoxModo.getItems().add(Enumerators.Modo.SEMANAS);
            choiceBoxModo.getItems().add(Enumerators.Modo.MESES);
            choiceBoxModo.getItems().add(Enumerators.Modo.BIMESTRES);
            choiceBoxModo.getItems().add(Enumerators.Modo.TRIMESTRES);
            choiceBoxModo.getItems().add(Enumerators.Modo.SEMESTRES);
            choiceBoxModo.getItems().add(Enumerators.Modo.ANIOS);

            // Every kind gets an empty list so data.get(getSeleccion()) has a list to hand to the
            // builders from the start.
            data.put(Enumerators.CreditoClientes.RECUPERADO, new ArrayList<>());
            data.put(Enumerators.CreditoClientes.OTORGADO, new ArrayList<>());
            data.put(Enumerators.CreditoClientes.RECUPERADO_OTORGADO, new ArrayList<>());

            dataTime.put(Enumerators.CreditoClientes.RECUPERADO, new ArrayList<>());
            dataTime.put(Enumerators.CreditoClientes.OTORGADO, new ArrayList<>());
            dataTime.put(Enumerators.CreditoClientes.RECUPERADO_OTORGADO, new ArrayList<>());
            // Runs after the item list is filled and fires both mode listeners: cambiar is queued,
            // and the MESES check leaves choiceDia out.
            choiceBoxModo.getSelectionModel().selectFirst();
            datePicker.setChoiceSelector(choiceBoxModo);

            chart.setAnimated(false);

            tabGrafica.setGraphic(new ImageView(new Image(this.getClass().getResourceAsStream("/jalralio/seclientecrede/resources/graph16.png"))));
            tabTabla.setGraphic(new ImageView(new Image(this.getClass().getResourceAsStream("/jalralio/seclientecrede/resources/utilidad16.png"))));
            tabla.setPlaceholder(new ImageView(new Image(this.getClass().getResourceAsStream("/jalralio/seclientecrede/resources/iconoJalralio128.png"))));
            chart.dataProperty().bind(chartValue);

            // Switching views draws the target view when a search has not drawn it yet (its
            // generated flag is still set) or when it is empty; otherwise its content stays.
            tabPane.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
                switch (newValue.intValue()) {
                    case 0:
                        if (generatedChart) {
                            this.procesar();
                        } else if (chartValue.getValue().isEmpty()) {
                            this.cambiar();
                        }
                        break;
                    case 1:
                        if (generatedTable) {
                            this.procesar();
                        } else if (tabla.getItems().isEmpty()) {
                            this.cambiar();
                        }
                        break;
                }
            });
            // The listener below fires only on changes, so the title for the initially selected
            // first tab is set here.
            chartBuilder.setKindTitle(tabPaneModo.getTabs().get(0).getText());
            tabPaneModo.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                chartBuilder.setKindTitle(newValue.getText());
                // For the combined kind, totals are always ignored; for the other two, the menu's
                // Totales checkbox decides once createMenu has built the menu.
                if (getSeleccion() == Enumerators.CreditoClientes.RECUPERADO_OTORGADO) {
                    chartBuilder.setIgnorarTotales(true);
                } else if (menu != null) {
                    chartBuilder.setIgnorarTotales(menu.getCheckBoxTotales().isSelected());
                }
                // cambiar only queues its work, so datePicker.setDates on the next line runs
                // before the rebuild reads the dates.
                cambiar();
                datePicker.setDates((TabEnumerator<Enumerators.CreditoClientes>) newValue);
            });
            this.datePicker.setGenerar(generar);

            TableBuilder.setTableCalculator(tabla, decimalFormat);

            choiceChart.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
                mutateChart(choiceChart);
            });

            setUpAxis();

            // Animations stay off until the menu's Animaciones checkbox turns them on, and
            // categoryAxis stays off even then.
            this.numberAxis.setAnimated(false);
            this.chart.setAnimated(false);
            this.categoryAxis.setAnimated(false);

            setContextMenuTable(tabla);

            loadCss();

        } catch (Exception e) {
            System.out.println("Estadisticas > SEClienteCredE > InterfazCreditosClientes > Constructor: " + e.getMessage());
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);

        }
    }

    /**
     * Each call replaces menu with a new Menu bound to this pane and attaches fresh listeners to
     * its checkboxes.
     */
    public void createMenu() {
        System.out.println("Creando menu...");
        this.menu = new Menu(this);

        // Initial states are copied from chartBuilder before the listeners are attached, so
        // setting them here fires nothing.
        menu.getCheckBoxLabels().setSelected(chartBuilder.isEtiquetas());
        menu.getCheckBoxValores().setSelected(chartBuilder.isPopover());

        menu.getCheckBoxAnimaciones().selectedProperty().addListener((observable, oldValue, newValue) -> {
            System.out.println("Asignando animaciones: " + newValue);
            chart.setAnimated(newValue);
            // categoryAxis animation is forced off in both states; only chart and numberAxis
            // follow the checkbox.
            categoryAxis.setAnimated(false);
            numberAxis.setAnimated(newValue);
        });

        menu.getCheckBoxValores().selectedProperty().addListener((observable, oldValue, newValue) -> {
            System.out.println("Agregando PopOVer....");
            valuePopOver = newValue;
            if (newValue) {
                ChartEngine.addShowPopOver(chart, decimalFormat, pop, label);
            } else {
                ChartEngine.removeShowPopOver(chart);
            }
        });

        menu.getCheckBoxLabels().selectedProperty().addListener((observable, oldValue, newValue) -> {
            System.out.println("Agregando Etiquetas");
            chartBuilder.setEtiquetas(newValue);
            // Turning labels on redraws through procesar; turning them off only drops the current
            // hovers without a rebuild.
            if (newValue) {
                this.procesar();
            } else {
                chartBuilder.dropHovers();
            }
        });

        // The Totales checkbox is taken out of the menu layout, but its listener below still acts
        // on state changes, and the tabPaneModo listener still reads its value.
        if (menu.getChildren().contains(menu.getCheckBoxTotales())) {
            menu.getChildren().remove(menu.getCheckBoxTotales());
        }
        menu.getCheckBoxTotales().selectedProperty().addListener((observable, oldValue, newValue) -> {
            chartBuilder.setIgnorarTotales(newValue);
            this.procesar();
        });
    }

    /**
     * procesar and cambiar read both dates through these getters at rebuild time, not when the
     * work is queued.
     */
    public LocalDate getFechaInicial() {
        return datePicker.getFechaInicial();
    }

    public LocalDate getFechaFinal() {
        return datePicker.getFechaFinal();
    }

    /**
     * True only while Tabla is the selected tab of tabPane.
     */
    public boolean isTablaSelected() {
        if (tabPane.getSelectionModel().getSelectedItem() == tabTabla) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds only the visible view on the JavaFX thread. With the table shown, it rebuilds on
     * every call; with the chart shown, a multi-day range redraws only while generatedChart is
     * true, and a single-day or HORAS range always redraws. It never toggles generar.
     */
    public void procesar() {
        System.out.println("Procesando");
        Platform.runLater(() -> {
            // Recording the mode here makes later cambiar calls compare against the mode of the
            // last processed data.
            lastModo = choiceBoxModo.getSelectionModel().getSelectedItem();
            if (isTablaSelected()) {

                // A range of more than one day outside HORAS uses the grouped lists; a range whose
                // start equals its end, or any HORAS selection, goes to the else branch and the
                // time-stamped lists.
                if (!getFechaInicial().isEqual(getFechaFinal()) && choiceBoxModo.getSelectionModel().getSelectedItem() != Enumerators.Modo.HORAS) {

                    if (getSeleccion() == Enumerators.CreditoClientes.RECUPERADO_OTORGADO) {
                        // In the table, DIAS and SEMANAS share the daily builder, MESES passes its
                        // list through limitarName first, and the other month groupings pass it
                        // unchanged with the selected mode.
                        switch (choiceBoxModo.getSelectionModel().getSelectedItem()) {
                            case AUTOMATICO:
                                TableBuilder.generarAutomaticamenteName(dataExtra, tabla, decimalFormat, change);
                                break;
                            case DIAS:
                            case SEMANAS:
                                TableBuilder.generarPorDiasNombre(dataExtra, tabla, decimalFormat, change);
                                break;
                            case MESES:
                                TableBuilder.generarPorMesesNombre(limitarName(dataExtra), tabla, decimalFormat, change, choiceBoxModo.getSelectionModel().getSelectedItem());
                                break;
                            case BIMESTRES:
                            case TRIMESTRES:
                            case SEMESTRES:
                                TableBuilder.generarPorMesesNombre(dataExtra, tabla, decimalFormat, change, choiceBoxModo.getSelectionModel().getSelectedItem());
                                break;
                            case ANIOS:
                                TableBuilder.generarPorAniosNombre(dataExtra, tabla, decimalFormat, change);
                                break;
                        }
                    } else {
                        switch (choiceBoxModo.getSelectionModel().getSelectedItem()) {
                            case AUTOMATICO:
                                TableBuilder.generarAutomaticamente(data.get(getSeleccion()), tabla, decimalFormat, change);
                                break;
                            case DIAS:
                            case SEMANAS:
                                TableBuilder.generarPorDias(data.get(getSeleccion()), tabla, decimalFormat, change);
                                break;
                            case MESES:
                                TableBuilder.generarPorMeses(limitar(data.get(getSeleccion())), tabla, decimalFormat, change, choiceBoxModo.getSelectionModel().getSelectedItem());
                                break;
                            case BIMESTRES:
                            case TRIMESTRES:
                            case SEMESTRES:
                                TableBuilder.generarPorMeses(data.get(getSeleccion()), tabla, decimalFormat, change, choiceBoxModo.getSelectionModel().getSelectedItem());
                                break;
                            case ANIOS:
                                TableBuilder.generarPorAnios(data.get(getSeleccion()), tabla, decimalFormat, change);
                                break;
                        }
                    }

                } else {
                    if (getSeleccion() == Enumerators.CreditoClientes.RECUPERADO_OTORGADO) {
                        TableBuilder.generarDataTimeName(dataTimeExtra, tabla, decimalFormat, change);
                    } else {
                        TableBuilder.generarDataTime(dataTime.get(getSeleccion()), tabla, decimalFormat, change);
                    }
                }

                // The table is rebuilt on every call regardless of this flag, which is cleared
                // so that switching back to the table does not draw it again.
                generatedTable = false;

            } else if (!getFechaInicial().isEqual(getFechaFinal()) && choiceBoxModo.getSelectionModel().getSelectedItem() != Enumerators.Modo.HORAS) {
                // When false, a chart already drawn is left as it is, even if the mode or the data
                // changed since.
                if (generatedChart) {

                    if (getSeleccion() != Enumerators.CreditoClientes.RECUPERADO_OTORGADO) {
                        generatedChart = false;
                        switch (choiceBoxModo.getSelectionModel().getSelectedItem()) {
                            case AUTOMATICO:
                                chartBuilder.generarAutomaticamente(data.get(getSeleccion()), chartValue, categoryAxis);
                                break;
                            case DIAS:
                                chartBuilder.generarPorDias(data.get(getSeleccion()), chartValue, categoryAxis);
                                break;
                            case SEMANAS:
                                chartBuilder.generarPorSemanas(data.get(getSeleccion()), chartValue, categoryAxis);
                                break;
                            case MESES:
                                chartBuilder.generarPorMeses(limitar(data.get(getSeleccion())), chartValue, categoryAxis, choiceBoxModo.getSelectionModel().getSelectedItem());
                                break;
                            case BIMESTRES:
                            case TRIMESTRES:
                            case SEMESTRES:
                                chartBuilder.generarPorMeses(data.get(getSeleccion()), chartValue, categoryAxis, choiceBoxModo.getSelectionModel().getSelectedItem());
                                break;
                            case ANIOS:
                                chartBuilder.generarPorAnios(data.get(getSeleccion()), chartValue, categoryAxis);
                                break;
                        }
                    } else {
                        generatedChart = false;
                        switch (choiceBoxModo.getSelectionModel().getSelectedItem()) {
                            case AUTOMATICO:
                                chartBuilder.generarAutomaticamenteName(dataExtra, chartValue, categoryAxis);
                                break;
                            case DIAS:
                                chartBuilder.generarPorDiasNombres(dataExtra, chartValue, categoryAxis);
                                break;
                            case SEMANAS:
                                chartBuilder.generarPorSemanasNombres(dataExtra, chartValue, categoryAxis);
                                break;
                            case MESES:
                                chartBuilder.generarPorMesesNombre(limitarName(dataExtra), chartValue, categoryAxis, choiceBoxModo.getSelectionModel().getSelectedItem());
                                break;
                            case BIMESTRES:
                            case TRIMESTRES:
                            case SEMESTRES:
                                chartBuilder.generarPorMesesNombre(dataExtra, chartValue, categoryAxis, choiceBoxModo.getSelectionModel().getSelectedItem());
                                break;
                            case ANIOS:
                                chartBuilder.generarPorAniosNombres(dataExtra, chartValue, categoryAxis);
                                break;
                        }
                    }

                }
            } else {
                if (getSeleccion() != Enumerators.CreditoClientes.RECUPERADO_OTORGADO) {

                    chartBuilder.generarDataTime(dataTime.get(getSeleccion()), getFechaInicial(), getFechaFinal(), chartValue, categoryAxis);
                    generatedChart = false;
                } else {

                    chartBuilder.generarDataTimeName(dataTimeExtra, getFechaInicial(), getFechaFinal(), chartValue, categoryAxis);
                    generatedChart = false;
                }

            }
            // After any rebuild, the pop-over and extras are reapplied when enabled, and the
            // builder rechecks hover collisions.
            if (valuePopOver) {
                ChartEngine.addShowPopOver(chart, decimalFormat, pop, label);
            }
            if (extras) {
                ChartEngine.addExtras(chart, decimalFormat, pop, label);
            }
            this.chartBuilder.analizeCollisionHover();

            // In HORAS mode, after drawing, only the current kind's multi-day list is replaced, by
            // dropToDay or dropToDayName applied with the current date range.
            if (choiceBoxModo.getSelectionModel().getSelectedItem() == Enumerators.Modo.HORAS) {
                switch (getSeleccion()) {
                    case RECUPERADO:
                    case OTORGADO:
                        data.replace(getSeleccion(), dropToDay(data.get(getSeleccion()), getFechaInicial(), getFechaFinal()));
                        break;
                    case RECUPERADO_OTORGADO:
                        dataExtra = dropToDayName(dataExtra, getFechaInicial(), getFechaFinal());
                        break;
                }
            }
        });
    }

    /**
     * Rebuilds table and chart together on the JavaFX thread, unless the mode just moved to HORAS
     * from another mode or to a lower getModoValue than lastModo. In those two cases it only flips
     * generar and leaves both views as they are. Otherwise it calls clean, rebuilds both views and
     * reapplies the pop-over and extras.
     */
    public void cambiar() {
        try {
            System.out.println("Cambiando...");
            Platform.runLater(() -> {

                // For example, with lastModo at MESES and HORAS now selected, only generar flips
                // and nothing is redrawn here.
                if (choiceBoxModo.getSelectionModel().getSelectedItem() == Enumerators.Modo.HORAS && lastModo != Enumerators.Modo.HORAS) {
                    generar.set(!generar.get());
                } else if (Enumerators.getModoValue(choiceBoxModo.getSelectionModel().getSelectedItem()) < Enumerators.getModoValue(lastModo)) {
                    generar.set(!generar.get());
                } else {
                    this.clean();
                    switch (getSeleccion()) {
                        case RECUPERADO:
                        case OTORGADO:
                            // Same range split as procesar; for SEMANAS the table uses the daily
                            // builder while the chart uses generarPorSemanas.
                            if (!getFechaInicial().isEqual(getFechaFinal()) && choiceBoxModo.getSelectionModel().getSelectedItem() != Enumerators.Modo.HORAS) {
                                switch (choiceBoxModo.getSelectionModel().getSelectedItem()) {
                                    case AUTOMATICO:
                                        TableBuilder.generarAutomaticamente(data.get(getSeleccion()), tabla, decimalFormat, change);
                                        chartBuilder.generarAutomaticamente(data.get(getSeleccion()), chartValue, categoryAxis);
                                        break;
                                    case DIAS:
                                        TableBuilder.generarPorDias(data.get(getSeleccion()), tabla, decimalFormat, change);
                                        chartBuilder.generarPorDias(data.get(getSeleccion()), chartValue, categoryAxis);
                                        break;
                                    case SEMANAS:
                                        TableBuilder.generarPorDias(data.get(getSeleccion()), tabla, decimalFormat, change);
                                        chartBuilder.generarPorSemanas(data.get(getSeleccion()), chartValue, categoryAxis);
                                        break;
                                    case MESES:
                                        TableBuilder.generarPorMeses(limitar(data.get(getSeleccion())), tabla, decimalFormat, change, choiceBoxModo.getSelectionModel().getSelectedItem());
                                        chartBuilder.generarPorMeses(limitar(data.get(getSeleccion())), chartValue, categoryAxis, choiceBoxModo.getSelectionModel().getSelectedItem());
                                        break;
                                    case BIMESTRES:
                                    case TRIMESTRES:
                                    case SEMESTRES:
                                        TableBuilder.generarPorMeses(data.get(getSeleccion()), tabla, decimalFormat, change, choiceBoxModo.getSelectionModel().getSelectedItem());
                                        chartBuilder.generarPorMeses(data.get(getSeleccion()), chartValue, categoryAxis, choiceBoxModo.getSelectionModel().getSelectedItem());
                                        break;
                                    case ANIOS:
                                        TableBuilder.generarPorAnios(data.get(getSeleccion()), tabla, decimalFormat, change);
                                        chartBuilder.generarPorAnios(data.get(getSeleccion()), chartValue, categoryAxis);
                                        break;
                                }
                                break;
                            } else {
                                TableBuilder.generarDataTime(dataTime.get(getSeleccion()), tabla, decimalFormat, change);
                                chartBuilder.generarDataTime(dataTime.get(getSeleccion()), getFechaInicial(), getFechaFinal(), chartValue, categoryAxis);
                                break;
                            }
                        // The combined kind reads dataExtra or dataTimeExtra and calls the
                        // name-based variants of the same builders.
                        case RECUPERADO_OTORGADO:
                            if (!getFechaInicial().isEqual(getFechaFinal()) && choiceBoxModo.getSelectionModel().getSelectedItem() != Enumerators.Modo.HORAS) {
                                switch (choiceBoxModo.getSelectionModel().getSelectedItem()) {
                                    case AUTOMATICO:
                                        TableBuilder.generarAutomaticamenteName(dataExtra, tabla, decimalFormat, change);
                                        chartBuilder.generarAutomaticamenteName(dataExtra, chartValue, categoryAxis);
                                        break;
                                    case DIAS:
                                        TableBuilder.generarPorDiasNombre(dataExtra, tabla, decimalFormat, change);
                                        chartBuilder.generarPorDiasNombres(dataExtra, chartValue, categoryAxis);
                                        break;
                                    case SEMANAS:
                                        TableBuilder.generarPorDiasNombre(dataExtra, tabla, decimalFormat, change);
                                        chartBuilder.generarPorSemanasNombres(dataExtra, chartValue, categoryAxis);
                                        break;
                                    case MESES:
                                        TableBuilder.generarPorMesesNombre(limitarName(dataExtra), tabla, decimalFormat, change, choiceBoxModo.getSelectionModel().getSelectedItem());
                                        chartBuilder.generarPorMesesNombre(limitarName(dataExtra), chartValue, categoryAxis, choiceBoxModo.getSelectionModel().getSelectedItem());
                                        break;
                                    case BIMESTRES:
                                    case TRIMESTRES:
                                    case SEMESTRES:
                                        TableBuilder.generarPorMesesNombre(dataExtra, tabla, decimalFormat, change, choiceBoxModo.getSelectionModel().getSelectedItem());
                                        chartBuilder.generarPorMesesNombre(dataExtra, chartValue, categoryAxis, choiceBoxModo.getSelectionModel().getSelectedItem());
                                        break;
                                    case ANIOS:
                                        TableBuilder.generarPorAniosNombre(dataExtra, tabla, decimalFormat, change);
                                        chartBuilder.generarPorAniosNombres(dataExtra, chartValue, categoryAxis);
                                        break;
                                }
                                break;
                            } else {
                                TableBuilder.generarDataTimeName(dataTimeExtra, tabla, decimalFormat, change);
                                chartBuilder.generarDataTimeName(dataTimeExtra, getFechaInicial(), getFechaFinal(), chartValue, categoryAxis);
                                break;

                            }

                    }
                }

                // Reapplied after every local rebuild, because the series were just regenerated.
                if (valuePopOver) {
                    ChartEngine.addShowPopOver(chart, decimalFormat, pop, label);
                }
                if (extras) {
                    ChartEngine.addExtras(chart, decimalFormat, pop, label);
                }
                this.chartBuilder.analizeCollisionHover();

            });
        } catch (ClassCastException e) {

        }

    }

    public XYChart<String, Number> getChart() {
        return chart;
    }

    public TableView<TableViewData> getTabla() {
        return tabla;
    }

    /**
     * If Tabla was selected, this fires the tabPane index listener, which may call procesar or
     * cambiar.
     */
    public void selectChart() {
        this.tabPane.getSelectionModel().selectFirst();
    }

    /**
     * Returns the same table as getTabla.
     */
    public TableView<TableViewData> getTable() {
        return tabla;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public HBox getToolBar() {
        return hboxMenu;
    }

    public HBox getChartContainer() {
        return hboxGrafica;
    }

    public Enumerators.Modo getLastModo() {
        return lastModo;
    }

    public ChartBuilder getChartBuilder() {
        return chartBuilder;
    }

    public NumberAxis getNumberAxis() {
        return numberAxis;
    }

    public ChartDatePicker getPicker() {
        return datePicker;
    }

    public boolean isPorHoras() {
        return porHoras;
    }

    public void setPorHoras(boolean porHoras) {
        this.porHoras = porHoras;
    }

    public boolean isAnimaciones() {
        return animaciones;
    }

    public ObservableValue<? extends ObservableList<XYChart.Series<String, Number>>> getChartValue() {
        return chartValue;
    }

    public Menu getMenu() {
        return menu;
    }

    /**
     * The pane itself is the root handed to callers of the InterfazFX interface.
     */
    @Override
    public Pane getRoot() {
        return this;
    }

    @Override
    public TabPane getTabPaneContenido() {
        return tabPane;
    }

    @Override
    public JFrame getMainFrame() {
        return this.mainFrame;
    }

    @Override
    public DecimalFormat getPattern() {
        return decimalFormat;
    }

    @Override
    public SimpleBooleanProperty getProperty() {
        return generar;
    }

    /**
     * True only for MESES; BIMESTRES, TRIMESTRES and SEMESTRES return false.
     */
    @Override
    public boolean isPorMeses() {
        if (choiceBoxModo.getSelectionModel().getSelectedItem() == Enumerators.Modo.MESES) {
            return true;
        }
        return false;
    }

    public ChoiceBox<Integer> getChoiceDia() {
        return choiceDia;
    }

    /**
     * The cast holds because only TabEnumerator tabs are added to tabPaneModo; the result chooses
     * which lists procesar and cambiar read.
     */
    @Override
    public Enumerators.CreditoClientes getSeleccion() {
        return ((TabEnumerator<Enumerators.CreditoClientes>) tabPaneModo.getSelectionModel().getSelectedItem()).getEnumerator();

    }

    public ChoiceBox<Enumerators.Modo> getChoiceBoxModo() {
        return choiceBoxModo;
    }

}
