/*
 * Keeps the graph-side registry on top of the inherited function registry: each equation panel
 * gets a lazily created Graph bound to a sheet, and sheets are stored by id with one of them
 * current. calculate fills the shared validVariables list before any expression is parsed, because
 * newExpression hands that list to every MathExpression it builds. Drawing, removal and clearing
 * keep each graph's scene root attached to or detached from its sheet's root. The zoom methods
 * rewrite the current sheet's axis ranges.
 */
package soltevan.grapher.math;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;

import javax.media.j3d.View;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import soltevan.calculator.MainPanel;
import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.math.CancelException;
import soltevan.calculator.math.Function;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.Util;

public class GraphManager extends FunctionManager {
    /**
     * Hashtable rejects null keys and values, so addSheet needs a non-null id and sheet.
     */
    private final Map<Object, Sheet> sheets = new Hashtable<>(); // Sheet Id => Sheet
    private Sheet currentSheet;

    public static void init() {
        instance = new GraphManager();
    }

    public static GraphManager getInstance() {
        return (GraphManager)instance;
    }

    private GraphManager() {
    }

    /**
     * A Graph is created once per panel and bound to whatever sheet is current at that first
     * lookup; switching sheets later does not move it.
     */
    public Function get(EquationPanel equation) {
        Graph f = (Graph)functions.get(equation);
        if (f == null) {
            f = new Graph(currentSheet, equation, new DrawAttributes());
            functions.put(equation, f);
        }
        return f;
    }

    /**
     * Expects the panel to have been registered through get; the graph's scene root is detached
     * from its own sheet before the inherited removal, then the view is re-rendered.
     */
    public void remove(EquationPanel equation) {
        if (equation == null) return;

        Graph graph = (Graph)functions.get(equation);
        graph.getDrawAttributes().setLiveTableFile(null);
        graph.getSheet().getRoot().removeChild(graph.getRoot());

        super.remove(equation);
        Sheet.render();
    }

    /**
     * Like "remove", but keeps the graph in the functions map and clears its coordinates.
     */
    public void removeFromSheetOnly(EquationPanel eqPanel) {
        // The mapping stays, so a later get returns the same Graph, now with no coordinates, which
        // also drops it from zoomAll's bounds.
        if (eqPanel == null) return;

        Graph graph = (Graph)functions.get(eqPanel);
        graph.getDrawAttributes().setLiveTableFile(null);
        graph.getSheet().getRoot().removeChild(graph.getRoot());
        graph.getCoordinates().clear();
        Sheet.render();
    }

    public Sheet getSheet(Object sheetId) {
        return sheets.get(sheetId);
    }

    public Collection<Sheet> getSheets() {
        return sheets.values();
    }

    public void addSheet(Object sheetId, Sheet sheet) {
        sheets.put(sheetId, sheet);
    }

    public Sheet removeSheet(Object sheetId) {
        return sheets.remove(sheetId);
    }

    public Sheet getCurrentSheet() {
        return currentSheet;
    }

    /**
     * The comparison is by identity with the sheet stored under id "0": that sheet turns
     * transparency sorting off, and every other sheet sorts transparent geometry.
     */
    public void setCurrentSheet(Sheet currentSheet) {
        this.currentSheet = currentSheet;

        if (currentSheet == sheets.get("0"))
            Sheet.getUniverse().getViewer().getView().setTransparencySortingPolicy(View.TRANSPARENCY_SORT_NONE);
        else
            Sheet.getUniverse().getViewer().getView().setTransparencySortingPolicy(View.TRANSPARENCY_SORT_GEOMETRY);
    }

    public Graph getCurrentGraph() {
        if (currentEqPanel != null)
            return (Graph)functions.get(currentEqPanel);
        return null;
    }

    /**
     * validVariables starts as the graph's parameter variables; for an explicit equation that is
     * not implicit, parametric or a table, the entry given by getEquationEqual is removed again.
     */
    public void calculate(EquationPanel equation, boolean forAll, JTextArea textAreaResult) {
        Graph graph = (Graph)get(equation);
        DrawAttributes drawAtt = graph.getDrawAttributes();
        String[] params = drawAtt.getParamVariables();
        validVariables = new ArrayList<>(params.length);
        for (String param : params)
            validVariables.add(param);
        if (drawAtt.getEquationEqual() != -1 && !drawAtt.isImplicit() && !drawAtt.isParametric() && !drawAtt.isTable())
            validVariables.remove(drawAtt.getEquationEqual());

            // Tables skip the inherited calculation; None and Slider graphs are passed as simple
            // equations, and None graphs also show their result.
            if (!drawAtt.isTable())
                super.calculate(equation, forAll, drawAtt.isNone() || drawAtt.isSlider(), isShowEqResult(equation), textAreaResult);

            // Each component field is parsed with the validVariables built above, and its error
            // colour and tooltip are reset; the third component is used only for 3D/4D graphs.
            if(drawAtt.isParametric()){
                JTextField compField1 = equation.getEqTextField1();
                graph.setEquation(newExpression(graph, compField1.getText()));
                compField1.setForeground(Color.BLACK);
                compField1.setToolTipText(null);
                JTextField compField2 = equation.getEqTextField2();
                graph.setEquation2(newExpression(graph, compField2.getText()));
                compField2.setForeground(Color.BLACK);
                compField2.setToolTipText(null);
                if(drawAtt.is3D_4D()) {
                    JTextField compField3 = equation.getEqTextField3();
                    graph.setEquation3(newExpression(graph, compField3.getText()));
                    compField3.setForeground(Color.BLACK);
                    compField3.setToolTipText(null);
                }
            }

    }

    /**
     * Only graphs in None mode show an equation result.
     */
    protected boolean isShowEqResult(EquationPanel equation) {
        Graph graph = (Graph)get(equation);
        return graph.getDrawAttributes().isNone();
    }

    /**
     * Tables only get their field appearance reset; a graph is drawn only in 2D or 3D/4D mode.
     */
    public void draw(EquationPanel equation, boolean showMessageDialog) {
        String errMsg = null;
        Graph graph = (Graph)get(equation);
        try {
            DrawAttributes drawAtt = graph.getDrawAttributes();
            if (drawAtt.isTable()) {
                JTextField compField = equation.getEqTextField1();
                compField.setForeground(Color.BLACK);
                compField.setToolTipText(null);
            }

            if (drawAtt.is2D() || drawAtt.is3D_4D())
                graph.draw();
        } catch (CancelException e) {
            // Cancellation propagates to the caller, though the finally block still resets the
            // progress bar first.
            throw e;
        } catch (Exception ex) {
            ex.printStackTrace();
            errMsg = ex.getMessage();
            if (errMsg == null) {
                errMsg = "Invalid Operation!";
            }
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
            errMsg = "Out of Memory!";
        } catch (StackOverflowError ex) {
            ex.printStackTrace();
            errMsg = "Stack Overflow!";
        } catch (Error err) {
            err.printStackTrace();
            errMsg = "Unexpected Error: " + err.getMessage();
        } finally {
            MainPanel.getInstance().initProgressBar(false, null, 0);
        }

        // A failure marks the main equation field red with the message as tooltip and stores it as
        // the equation's result text; the dialog appears only when asked for.
        if (errMsg != null) {
            JTextField compField = equation.getEqTextField();
            compField.setToolTipText(errMsg);
            compField.setForeground(Color.RED);
            graph.getEquation().setResultText(errMsg);
            if (showMessageDialog) {
                JOptionPane.showMessageDialog(Util.getDialogOwner(), errMsg, "Draw Error", JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    public synchronized void drawAll() {
        drawAll(false, true);
    }

    /**
     * Each affected sheet's axis root is detached while the axis is redrawn and attached again
     * afterwards; graphs are drawn without dialogs, so a failing graph only marks its own field.
     */
    public void drawAll(boolean currentSheetOnly, boolean includeAxes) {
        if (includeAxes) {
            for (Sheet sheet : sheets.values()) {
                if (currentSheetOnly && sheet != currentSheet)
                    continue;
                sheet.getRoot().removeChild(sheet.getAxis().getRoot());
                sheet.getAxis().draw();
                sheet.getRoot().addChild(sheet.getAxis().getRoot());
            }
        }
        for (int i = 0; i < eqPanels.size(); i++) {
            EquationPanel equation = eqPanels.get(i);
            Graph func = (Graph)get(equation);
            if (!func.isEnabled())
                continue;
            if (currentSheetOnly && func.getSheet() != currentSheet)
                continue;
            draw(equation, false);
        }
    }

    /**
     * Redraws transparent graphs not yet prepared for transparency, ignoring whether they are
     * enabled or on the current sheet.
     */
    public void drawAllWholeTransparents() {
        for (int i = 0; i < eqPanels.size(); i++) {
            EquationPanel equation = eqPanels.get(i);
            Graph func = (Graph)get(equation);
            if (!func.getDrawAttributes().isTransparent() || func.isPreparedForTransparency())
                continue;
            draw(equation, false);
        }
    }

    /**
     * Graph roots are detached from their sheets before the inherited clear drops the mappings,
     * since after that the graphs can no longer be found.
     */
    public void clear() {
        for (EquationPanel equation : functions.keySet()) {
            Graph func = (Graph)functions.get(equation);
            func.getSheet().getRoot().removeChild(func.getRoot());
        }
        super.clear();
    }

    /**
     * Stops counting at the second transparent graph that has an equation.
     */
    public boolean hasMultipleTransparentGraphs() {
        int count = 0;
        Collection<Function> funcs = functions.values();
        for (Function func0 : funcs) {
            Graph func = (Graph)func0;
            if (!func.getDrawAttributes().isTransparent() || func.getEquation() == null)
                continue;
            count++;
            if (count > 1)
                return true;
        }
        return false;
    }

    /**
     * Builds a bounding box from the x, y and z columns that start at each graph's xIndex, using
     * enabled, non-empty graphs on the current sheet and skipping points with a null component.
     */
    public void zoomAll() {
        BigDecimal minX = null, maxX = null, minY = null, maxY = null, minZ = null, maxZ = null;
        boolean firstCoordinate = true;
        for (EquationPanel equation : eqPanels) {
            Graph func = (Graph)get(equation);
            if(func.isEmpty()) continue;
            int xIndex = func.getXIndex();
            if (func.getSheet() == currentSheet && func.isEnabled()) {
                for (BigDecimal[] values : func.getCoordinates()) {
                    BigDecimal x = values[xIndex];
                    BigDecimal y = values[xIndex+1];
                    BigDecimal z = values[xIndex+2];
                    if (x == null || y == null || z == null) continue;
                    // The first point sets both min and max, so later points can use else-if: a
                    // value below min can't also be above max.
                    if (firstCoordinate) {
                        firstCoordinate = false;
                        maxX = minX = x;
                        maxY = minY = y;
                        maxZ = minZ = z;
                        continue;
                    }
                    if (x.compareTo(minX) < 0) {
                        minX = x;
                    } else if (x.compareTo(maxX) > 0) {
                        maxX = x;
                    }
                    if (y.compareTo(minY) < 0) {
                        minY = y;
                    } else if (y.compareTo(maxY) > 0) {
                        maxY = y;
                    }
                    if (z.compareTo(minZ) < 0) {
                        minZ = z;
                    } else if (z.compareTo(maxZ) > 0) {
                        maxZ = z;
                    }
                }
            }
        }
        // Gives up when no point was found or a range would be empty; z counts only on 3D sheets.
        // Points (1,2,0) and (3,5,0) on a 2D sheet give x 1..3 and y 2..5.
        if (minX == null || minX.compareTo(maxX) == 0 || minY.compareTo(maxY) == 0 || currentSheet.is3D() && minZ.compareTo(maxZ) == 0)
            return;
        AxisAttributes axisAtt = currentSheet.getAxis().getAxisAttributes();
        axisAtt.setFrom(0, minX, true, true);
        axisAtt.setFrom(1, minY, true, true);
        if (currentSheet.is3D()) axisAtt.setFrom(2, minZ, true, true);
        axisAtt.setTo(0, maxX, true, true);
        axisAtt.setTo(1, maxY, true, true);
        if (currentSheet.is3D()) axisAtt.setTo(2, maxZ, true, true);
    }

    /**
     * Zooming in doubles the factor before dividing. From 0 to 10 with factor 2: zoom in gives
     * width 10/4 = 2.5 and range 2.5..7.5; zoom out gives width -5 and range -5..15. A zero factor
     * makes divide throw ArithmeticException.
     */
    public void zoom(BigDecimal factor, boolean zoomIn) {
        if (zoomIn) {
            factor = factor.add(factor);
        }
        AxisAttributes axisAtt = currentSheet.getAxis().getAxisAttributes();
        MathContext mc = Config.getInstance().getMathContext();
        BigDecimal fromX = axisAtt.getFrom(0);
        BigDecimal toX = axisAtt.getTo(0);
        BigDecimal fromY = axisAtt.getFrom(1);
        BigDecimal toY = axisAtt.getTo(1);
        BigDecimal fromZ = axisAtt.getFrom(2);
        BigDecimal toZ = axisAtt.getTo(2);
        // All old bounds are read before any are written, so the setter order below does not
        // affect the computed widths; z is changed even on 2D sheets.
        BigDecimal widthX = toX.subtract(fromX, mc).divide(factor, mc);
        BigDecimal widthY = toY.subtract(fromY, mc).divide(factor, mc);
        BigDecimal widthZ = toZ.subtract(fromZ, mc).divide(factor, mc);
        if (!zoomIn) {
            widthX = widthX.negate();
            widthY = widthY.negate();
            widthZ = widthZ.negate();
        }
        axisAtt.setFrom(0, fromX.add(widthX), true, true);
        axisAtt.setFrom(1, fromY.add(widthY), true, true);
        axisAtt.setFrom(2, fromZ.add(widthZ), true, true);
        axisAtt.setTo(0, toX.subtract(widthX), true, true);
        axisAtt.setTo(1, toY.subtract(widthY), true, true);
        axisAtt.setTo(2, toZ.subtract(widthZ), true, true);
    }

    /**
     * None, Slider, Table and Implicit graphs parse as simple equations, using the validVariables
     * that calculate prepared.
     */
    protected MathExpression newExpression(Function func, String equationString) {
        DrawAttributes drawAtt = ((Graph)func).getDrawAttributes();
        boolean simpleEquation = drawAtt.isNone() || drawAtt.isSlider() || drawAtt.isTable() || drawAtt.isImplicit();
        return new MathExpression(equationString, validVariables, drawAtt.isImplicit(), simpleEquation);
    }

}
