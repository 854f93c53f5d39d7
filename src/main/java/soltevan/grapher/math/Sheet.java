/*
 * Builds and drives the Java 3D scene that all graph sheets share. One static canvas, universe and
 * Switch hold one subtree per Sheet, and switchSheet picks which subtree is shown. Each Sheet owns
 * a rootTG/animTG pair with mouse behaviours and a spin interpolator, plus a graphsBG that holds
 * its axis and graphs. Rendering runs on demand: render() starts the canvas renderer and a thread
 * that stops it after a quiet second, unless a spin is running. Image export sets captureImage,
 * renders, and waits until CapturingCanvas3D.postSwap stores the frame in the shared image field.
 * Sheets are built between initCanvas3D and finalizeUniverse, as initJava3DAndSheets does.
 */
package soltevan.grapher.math;

import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;
import com.sun.j3d.utils.behaviors.mouse.MouseRotate;
import com.sun.j3d.utils.behaviors.mouse.MouseTranslate;
import com.sun.j3d.utils.behaviors.mouse.MouseWheelZoom;
import com.sun.j3d.utils.behaviors.mouse.MouseZoom;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.j3d.Alpha;
import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.Bounds;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.GraphicsContext3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Raster;
import javax.media.j3d.RotationInterpolator;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.swing.JOptionPane;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import soltevan.calculator.math.ComputeThread;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;
import soltevan.grapher.MainPanel;
import soltevan.grapher.util.Config;
import soltevan.grapher.util.OBJWriter;

public class Sheet {
	
	/**
	 * Scheduling and influencing bounds for every behaviour and light: a sphere of radius
	 * Double.MAX_VALUE, so they stay active wherever the view is.
	 */
	private static final Bounds bounds = new BoundingSphere(new Point3d(), Double.MAX_VALUE);
	private static SimpleUniverse universe;
	private static Canvas3D canvas;
	private static Switch rootSwitch;
	private static BranchGroup root;
	/**
	 * Set by the export methods and cleared by postSwap on the renderer thread; volatile so each
	 * side sees the other's write.
	 */
	private static volatile boolean captureImage = false;
	/**
	 * Set on each render() call; the render thread clears it and sleeps, looping until a full
	 * second passes with no new request.
	 */
	private static volatile boolean renderMore = false;
	private static Thread renderThread;
	/**
	 * Keeps the sheet's own background while print() swaps in white for the capture.
	 */
	private static Color3f backgroundColorBeforePrint;
	
	public static final int TRANSLATE = 1;
	public static final int ROTATE = TRANSLATE;
	public static final int ZOOM = TRANSLATE;
	
	/**
	 * Last frame read by postSwap; the export methods null it, then yield until it becomes
	 * non-null.
	 */
	private static volatile BufferedImage image = null;
	
	private final String name;
	private final Axis axis;
	/**
	 * Start transforms of rootTG and animTG, kept so resetView can restore them.
	 */
	private Transform3D initTrans;
	private Transform3D initTrans2;
	private TransformGroup rootTG;
	private TransformGroup animTG;
	private BranchGroup graphsBG;
	/**
	 * Drives rotationInterpolator; the start time of Long.MAX_VALUE keeps it idle until
	 * setRotating gives it a real one.
	 */
	private Alpha rotAnimAlpha;
	/**
	 * True until the first setRotating call after construction or reset; the render thread also
	 * reads it to decide whether the renderer may stop.
	 */
	private boolean firstTimeRotX = true;
	private boolean is3D = false;
	private ViewMode viewMode = ViewMode.DEFAULT;
	private RotationInterpolator rotationInterpolator;
	
	/**
	 * Needs rootSwitch from initCanvas3D, since createScene adds this sheet's subtree to it; the
	 * drawn axis then goes under graphsBG next to the graphs.
	 */
	public Sheet(String name, Axis axis, boolean is3D) {
		this.name = name;
		this.axis = axis;
		this.is3D = is3D;
		if(rootTG == null){
			createScene();
		}
		axis.draw();
		graphsBG.addChild(axis.getRoot());
	}

	private void createScene() {
		initTrans = new Transform3D();
		initTrans2 = new Transform3D();
		// A 3D sheet tilts by -π/3 about X and turns by -3π/4 about Z for its starting oblique
		// view; a 2D sheet is only scaled by 1.2.
		if(is3D){
			initTrans.setEuler(new Vector3d(-Math.PI/3, 0, 0));
			initTrans2.rotZ(-3*Math.PI/4);
		}else{
			initTrans.setScale(1.2);
		}
		
		// create the basic scene
		BranchGroup objRoot = new BranchGroup();
		// Chain objRoot → rootTG (zoom, pan, tilt) → animTG (Z turn and spin) → graphsBG;
		// read/write capabilities let behaviours and resetView change both transforms after the
		// tree is live.
		rootTG = new TransformGroup(initTrans);
		rootTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		rootTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		objRoot.addChild(rootTG);

		animTG = new TransformGroup(initTrans2);
		animTG.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		animTG.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		rootTG.addChild(animTG);
		
		graphsBG = new BranchGroup();
		// These capabilities let children be added and removed while live, which saveModel relies
		// on when it detaches and re-adds the axis.
		graphsBG.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		graphsBG.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		graphsBG.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		animTG.addChild(graphsBG);

		// Every mouse behaviour calls this on each change, so a drag keeps extending the render
		// thread's life.
		MouseBehaviorCallback callback = new MouseBehaviorCallback() {
			public void transformChanged(int type, Transform3D transform) {
				render();
			}
		};
		
		// Mouse rotate for rootTG
		if(is3D){
			// An x factor of 0 ignores horizontal mouse motion, so dragging only tilts rootTG
			// about X; turning about the graph's own Z axis comes from MouseRotateZ on animTG
			// below.
			MouseRotate rotBehavior = new MouseRotate(rootTG);
			rotBehavior.setFactor(0, 0.01);
			rotBehavior.setSchedulingBounds(bounds);
			objRoot.addChild(rotBehavior);
			rotBehavior.setupCallback(callback);
			
			// Mouse rotate around Z axis
			MouseRotateZ rotZBehavior = new MouseRotateZ(animTG);
			rotZBehavior.setFactor(0.01);
			rotZBehavior.setSchedulingBounds(bounds);
			objRoot.addChild(rotZBehavior);
			rotZBehavior.setupCallback(callback);
			
		}
		
		// mouse wheel zoom + dragging zoom
		MouseZoom zoomBehavior = new MouseZoom(rootTG);
		zoomBehavior.setFactor(0.3);
		zoomBehavior.setSchedulingBounds(bounds);
		objRoot.addChild(zoomBehavior);
		zoomBehavior.setupCallback(callback);

		MouseWheelZoom zoomBehavior2 = new MouseWheelZoom(rootTG);
		zoomBehavior2.setFactor(0.3);
		zoomBehavior2.setSchedulingBounds(bounds);
		objRoot.addChild(zoomBehavior2);
		zoomBehavior2.setupCallback(callback);

		MouseTranslate translateBehavior = new MouseTranslate(rootTG);
		translateBehavior.setFactor(0.03);
		translateBehavior.setSchedulingBounds(bounds);
		objRoot.addChild(translateBehavior);
		translateBehavior.setupCallback(callback);

		// Loops forever (-1) with one full turn per 5000 ms.
		rotAnimAlpha = new Alpha(-1, 5000);
		rotAnimAlpha.setStartTime(Long.MAX_VALUE);
		rotationInterpolator = new RotationInterpolator(rotAnimAlpha, animTG);
		rotationInterpolator.setEnable(false);
		Transform3D trans = new Transform3D();
		// The interpolator turns about the Y axis of its transform axis; rotating that by π/2
		// about X maps it onto animTG's Z axis for 3D sheets, while 2D sheets spin about Y.
		if(is3D){
			trans.rotX(Math.PI/2);
		}
		rotationInterpolator.setTransformAxis(trans);
		rotationInterpolator.setSchedulingBounds(bounds);
		objRoot.addChild(rotationInterpolator);
		
		// Children are added in build order, so the first sheet built is switch child 0 and the
		// second child 1, the index switchSheet uses.
		rootSwitch.addChild(objRoot);
	}
	
	public static void shutdownJ3D() {
		try {
			// Failures are printed and swallowed so shutdown goes on.
			universe.cleanup();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs only while canvas is null. The 2D sheet "0" and the 3D sheet "1" are built in
	 * switch-index order before the root branch is made live.
	 */
	public static void initJava3DAndSheets(){
		if(canvas == null){
			Util.progress("Initializing Java3D...");
			String name = "0";
			
			Util.progress("Initializing Java3D...Canvas3D");
			Sheet.initCanvas3D();

			Util.progress("Initializing Java3D...Sheet2D");
			Sheet sheet = new Sheet(name, new Axis2D(), false);
			GraphManager.getInstance().addSheet(name, sheet);
			
			name = "1";
			Util.progress("Initializing Java3D...Sheet3D");
			sheet = new Sheet(name, new Axis3D(), true);
			GraphManager.getInstance().addSheet(name, sheet);
			Sheet.finalizeUniverse();
		}
	}
	
	private static void initCanvas3D() {
		
		try{
			System.out.print("initiating graphics config...");
			GraphicsConfigTemplate3D template = new GraphicsConfigTemplate3D();
			// Asks for a configuration with scene antialiasing; when the device offers none,
			// SimpleUniverse's preferred configuration is used instead.
			template.setSceneAntialiasing(GraphicsConfigTemplate3D.REQUIRED);
			GraphicsConfiguration config = GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getDefaultScreenDevice().getBestConfiguration(template);
			System.out.println("config = " + config);
			
			if(config == null){
				config = SimpleUniverse.getPreferredConfiguration();
				System.out.println("trying default config: " + config);
			}
			
			canvas = new CapturingCanvas3D(config);
	
			canvas.setMinimumSize(new Dimension(0, 0));
			// The renderer starts stopped; render() turns it on only while frames are needed.
			canvas.stopRenderer();
			
			universe = new SimpleUniverse(canvas);
	
			// move back a bit
			ViewingPlatform vp = universe.getViewingPlatform();
			TransformGroup tg = vp.getViewPlatformTransform();
			// Moves the viewing platform to z = 25 with no rotation and scale 1, so it looks along
			// -Z at the origin.
			tg.setTransform(new Transform3D(new Quat4f(), new Vector3f(0, 0, 25), 1));
			
			defineView(universe);
	
			// create the scene
			root = new BranchGroup();
	
			// the switch starts on child 1
			rootSwitch = new Switch(1);
			// Lets switchSheet change the shown child after the tree is live.
			rootSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
			root.addChild(rootSwitch);
			
			// and lighting
			DirectionalLight directionalLight = new DirectionalLight();
			directionalLight.setInfluencingBounds(bounds);
			root.addChild(directionalLight);
			
			AmbientLight ambientLight = new AmbientLight(new Color3f(1f, 1f, 1f));
			ambientLight.setInfluencingBounds(bounds);
			root.addChild(ambientLight);

			
		}catch(java.lang.NoSuchMethodError error){
			error.printStackTrace();
			Util.reportError("We detected a conflict with an older version of JOGL library that is installed in your computer!\n" +
					"Please remove the old JOGL library and try again.\n\n" +
					"If the problem persist please send us the error log with your email address so we can help you.");
		}
	}

	private static void defineView(SimpleUniverse universe) {
		View view = universe.getViewer().getView();

		double backClip = 20.0;
		view.setFrontClipDistance(.1);
		view.setBackClipDistance(backClip);
		view.setSceneAntialiasingEnable(Config.getInstance().isAntiAliasEnabled());

		// explicit screen scale
		view.setScreenScalePolicy(View.SCALE_EXPLICIT);
		// The view uses this fixed scale instead of one derived from the physical screen size.
		view.setScreenScale(0.02);
		// perspective view
		view.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
	}

	/**
	 * Makes the whole tree live; later structural changes work only where capabilities were set
	 * before this call.
	 */
	public static void finalizeUniverse(){
		universe.addBranchGraph(root);
	}
	
	public static void switchSheet(int sheet){
		// View modes are enabled only for sheets above index 0, that is the 3D sheet.
		MainPanel.getInstance().getGraphPanel().setViewModeEnabled(sheet > 0);
		
		View view = universe.getViewer().getView();
		// A fixed view mode may have left parallel projection on, so perspective is put back
		// before the switch.
		if(view.getProjectionPolicy() != View.PERSPECTIVE_PROJECTION){
			view.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
		}
		rootSwitch.setWhichChild(sheet);
		render();
	}
	
	public static Canvas3D getCanvas() {
		return canvas;
	}

	public BranchGroup getRoot() {
		return graphsBG;
	}
	
	public Axis getAxis() {
		return axis;
	}

	public String getName() {
		return name;
	}

	/**
	 * Resuming and then parking the alpha at Long.MAX_VALUE stops any spin, and firstTimeRotX
	 * makes the next setRotating start it from the current time.
	 */
	public void resetView() {
		setViewMode(ViewMode.DEFAULT);
		rotAnimAlpha.resume();
		rotAnimAlpha.setStartTime(Long.MAX_VALUE);
		rootTG.setTransform(initTrans);
		animTG.setTransform(initTrans2);
		firstTimeRotX = true;
		render();
	}
	
	public void setRotating(boolean rotating) {
		// Only the first call after construction or reset sets a start time, so later toggles
		// continue from where the spin was paused.
		if (firstTimeRotX) {
			rotAnimAlpha.setStartTime(System.currentTimeMillis());
			firstTimeRotX = false;
		}
		if(rotating){
			// The renderer must run continuously for the interpolator's frames to show, since
			// render() would stop it after a second.
			canvas.startRenderer();
			rotAnimAlpha.resume();
			rotationInterpolator.setEnable(rotating);
		}else{
			// The interpolator stays enabled; the paused alpha is what lets later render threads
			// stop the renderer again.
			canvas.stopRenderer();
			rotAnimAlpha.pause();
		}
	}

	public static void copyToClipboard() {
		if(License.isLimitedEdition()){
			return;
		}
		
		// Capture handshake: clear image, raise captureImage, render; postSwap fills image on the
		// next frame. captureImage is set before render() because render() returns early while
		// ComputeThread is disabled unless a capture is pending.
		image = null;
		captureImage = true;
		render();
		while(image == null){
			Thread.yield();
		}
		System.out.println("Copying to clipboard...");
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		ImageSelection imgSel = new ImageSelection(image);
		clipboard.setContents(imgSel, null);
	}
	
	public static void saveImage() {
		if(License.isLimitedEdition()){
			return;
		}
		
		File file = MainPanel.getInstance().showFileChooser(true, "png", "PNG");
		// A null file from the chooser is ignored by saveImage(File).
		saveImage(file);
	}
	
	public static void saveImage(File file){
		if(file == null) return;
		
		image = null;
		captureImage = true;
		render();
		while(image == null){
			Thread.yield();
		}
		try{
			System.out.println("Saving to " + file.getAbsolutePath());
			// The stream is closed by try-with-resources even when ImageIO.write fails.
			try(FileOutputStream fout = new FileOutputStream(file)){
				ImageIO.write(image, "png", fout);
			}
    	} catch (java.io.IOException ioe) { 
    		ioe.printStackTrace();
    		JOptionPane.showMessageDialog(Util.getDialogOwner(), "Error saving image file!", 
						"Save Error", JOptionPane.ERROR_MESSAGE);
        } 
	}

	public static void print() {
		if(License.isLimitedEdition()){
			return;
		}
		
		System.out.println("Printing graph...");
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPageable(new PrintableGraph());
		// Nothing is captured if the dialog is cancelled.
		if(job.printDialog()){
			AxisAttributes axisAttributes = GraphManager.getInstance().getCurrentSheet().getAxis().getAxisAttributes();
			backgroundColorBeforePrint = axisAttributes.getBackgroundColor();
			axisAttributes.setBackgroundColor(new Color3f(1, 1, 1));
			// Renders once with the white background and waits 500 ms so that frame is shown
			// before the capture frame is requested.
			render();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			image = null;
			captureImage = true;
			render();
			while(image == null){
				Thread.yield();
			}
			// The original colour returns before printing; job.print() reads the captured static
			// image through PrintableGraph.
			GraphManager.getInstance().getCurrentSheet().getAxis().getAxisAttributes().setBackgroundColor(backgroundColorBeforePrint);
			try {
				job.print();
			} catch (PrinterException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(Util.getDialogOwner(), "Printing Failed!", 
						"Printing Error", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	public static void setAntialiasingEnable(boolean enable) {
		View view = universe.getViewer().getView();
		view.setSceneAntialiasingEnable(enable);
		
		render();
	}
	
	public boolean is3D() {
		return is3D;
	}
	
	public static SimpleUniverse getUniverse() {
		return universe;
	}
	
	public static void saveModel() {
		// Nothing is written in the limited edition.
		if(License.isLimitedEdition(true)){
			return;
		}
		
		File file = MainPanel.getInstance().showFileChooser(true, "obj", "Wavefront");
		if(file != null){
			
			Sheet sheet = GraphManager.getInstance().getCurrentSheet();
			// The axis subtree is detached so only the graphs are written; the finally below
			// re-adds it whether writing succeeded or failed.
			sheet.getRoot().removeChild(sheet.getAxis().getRoot());
			
			try {
				System.out.println("Saving file..." + file);
				OBJWriter objwriter = new OBJWriter(file);
				try{
					objwriter.writeNode(sheet.getRoot());
				}finally{
					objwriter.close();
				}
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(Util.getDialogOwner(), "Error saving model file!", 
						"Save Error", JOptionPane.ERROR_MESSAGE);
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(Util.getDialogOwner(), "Error saving model file!", 
						"Save Error", JOptionPane.ERROR_MESSAGE);
			}finally{
				sheet.getRoot().addChild(sheet.getAxis().getRoot());
			}
		}
	}
	
	/**
	 * Synchronized on Sheet.class, the lock the render thread takes to clear renderThread.
	 * Example: a call at t=0 starts a thread that sleeps until t=1; a call at t=0.5 sets
	 * renderMore, so the loop sleeps again until t=2 and then ends. The renderer therefore runs at
	 * least one second past the last request.
	 */
	public static synchronized void render(){
		if(!ComputeThread.isEnabled() && !captureImage){// a picture asked for is drawn before the first line event too
			return;
		}
			
		if(renderThread != null && renderThread.isAlive()){
			renderMore = true;
		}else{
			renderMore = true;
			canvas.startRenderer();
			renderThread = new Thread("GC3 Limited Renderer"){
				public void run(){
					while(renderMore){
						renderMore = false;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					Sheet sheet = GraphManager.getInstance().getCurrentSheet();
					// The renderer keeps running only while the current sheet's spin has started
					// and is not paused.
					if(sheet.firstTimeRotX || sheet.rotAnimAlpha.isPaused()){
						canvas.stopRenderer();
					}
					synchronized(Sheet.class){
						renderThread = null;
					}
					// A call that came in after the loop ended found this thread still alive and
					// only set the flag, so the flag is checked again here.
					if(renderMore){// a render() while this one ended
						render();
					}
				}
			};
			renderThread.start();
		}
		
	}

	public void setViewMode(ViewMode viewMode) {
		View view = universe.getViewer().getView();
		// DEFAULT to DEFAULT returns without rendering. Going back to DEFAULT restores perspective
		// but keeps the fixed orientation; resetView restores the start transforms.
		if(this.viewMode == ViewMode.DEFAULT && viewMode == ViewMode.DEFAULT){
			return;
		}else if(viewMode == ViewMode.DEFAULT){
			if(view.getProjectionPolicy() != View.PERSPECTIVE_PROJECTION){
				view.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);
			}
		}else{
			if(view.getProjectionPolicy() != View.PARALLEL_PROJECTION){
				// The canvas is detached while the projection policy changes and then attached
				// again.
				view.removeAllCanvas3Ds();
				view.setProjectionPolicy(View.PARALLEL_PROJECTION);
				view.addCanvas3D(canvas);
			}
			Transform3D trans1 = new Transform3D();
			Transform3D trans2 = new Transform3D();
			switch(viewMode){
			case RIGHT:
				trans1.rotX(-Math.PI/2);
				trans2.rotZ(Math.PI/2);
				break;
			case LEFT:
				trans1.rotX(-Math.PI/2);
				trans2.rotZ(-Math.PI/2);
				break;
			case FRONT:
				trans1.rotX(-Math.PI/2);
				trans2.rotZ(-Math.PI);
				break;
			case BACK:
				trans1.rotX(-Math.PI/2);
				break;
			case TOP:
				trans1.rotZ(Math.PI);
				break;
			case BOTTOM:
				trans1.rotX(-Math.PI);
				trans2.rotZ(Math.PI);
				break;
			}
			// Fixed views overwrite any mouse rotation; for example TOP sets rootTG to a π turn
			// about Z and leaves animTG as the identity.
			rootTG.setTransform(trans1);
			animTG.setTransform(trans2);
		}
		
		this.viewMode = viewMode;
		render();
	}
	
	public static void reset() {
		// Detaches every canvas from the view and attaches the shared canvas again.
		View view = universe.getViewer().getView();
		view.removeAllCanvas3Ds();
		view.addCanvas3D(canvas);
	}
	
	public TransformGroup getRootTG() {
		return rootTG;
	}
	
	public TransformGroup getAnimTG() {
		return animTG;
	}
	
	/**
	 * DEFAULT is perspective with a free mouse-driven orientation; the other values are fixed
	 * orientations under parallel projection.
	 */
	public enum ViewMode{
		FRONT,
		BACK,
		LEFT,
		RIGHT,
		TOP,
		BOTTOM,
		DEFAULT
	}

	// This class is used to hold an image while on the clipboard.
	public static class ImageSelection implements Transferable {
		/**
		 * Held by reference and offered only as DataFlavor.imageFlavor.
		 */
		private final Image image;

		public ImageSelection(Image image) {
			this.image = image;
		}

		// Returns supported flavors
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}

		// Returns true if flavor is supported
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		// Returns image
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			if (!DataFlavor.imageFlavor.equals(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return image;
		}
		
	}
	
	/**
	 * Prints the shared captured image on one page. It shrinks first to the page width and then to
	 * the page height, keeping the aspect ratio, and centres it. Example: an 800×600 image on a
	 * 468×648 area becomes 468×351, drawn at (0, 148).
	 */
	public static class PrintableGraph implements Printable, Pageable{
		public int print(Graphics graphics, PageFormat pf, int pageIndex) throws PrinterException {
			// Only page 0 exists.
			if(pageIndex > 0) return Printable.NO_SUCH_PAGE;
			
			Graphics2D g2d = (Graphics2D)graphics;
	        g2d.translate(pf.getImageableX(), pf.getImageableY());
	        
	        double imageWidth = image.getWidth();
	        double imageHeight = image.getHeight();
	        double aspectRatio = imageWidth / imageHeight;
	        double pageWidth = pf.getImageableWidth();
	        boolean fitInPage = false;
	        if(imageWidth > pageWidth){
	        	fitInPage = true;
	        	imageWidth = pageWidth;
	        	imageHeight = imageWidth / aspectRatio;
	        }
	        double pageHeight = pf.getImageableHeight();
	        if(imageHeight > pageHeight){
	        	fitInPage = true;
	        	imageHeight = pageHeight;
	        	imageWidth = imageHeight * aspectRatio;
	        }
	        if(!fitInPage){
	        	graphics.drawImage(image, (int)(pageWidth - imageWidth) / 2, (int)(pageHeight - imageHeight) / 2, null);
	        }else{
	        	graphics.drawImage(image, (int)(pageWidth - imageWidth) / 2,  (int)(pageHeight - imageHeight) / 2, (int)imageWidth, (int)imageHeight, null);
	        }
	        
	        return PAGE_EXISTS;
		}

		public int getNumberOfPages() {
			return 1;
		}

		public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
			// Returns a new default PageFormat for every index.
			return new PageFormat();
		}

		public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
			return this;
		}
		
	}
	
	/**
	 * The resize listener ignores the first two resize events, repaints on each later one, and
	 * schedules one more repaint 500 ms later; the thread field keeps at most one delayed repaint
	 * pending.
	 */
	public static class CapturingCanvas3D extends Canvas3D {
		private static final long serialVersionUID = 1L;

		public CapturingCanvas3D(GraphicsConfiguration graphicsConfiguration) {
			super(graphicsConfiguration);
			addComponentListener(new ComponentListener(){
				private int counter = 0;
				private Thread thread;
				public void componentHidden(ComponentEvent e) {	}
				public void componentMoved(ComponentEvent e) { }
				public void componentResized(ComponentEvent e) {
					// skip the first two resize events
					if(counter < 2){
						counter++;
					}else{
						// Repaints go through the static canvas field rather than this instance.
						canvas.repaint();
						if(thread == null){
							thread = new Thread(){
								public void run(){
									try {
										Thread.sleep(500);
										canvas.repaint();
									}catch(Exception ex){
										ex.printStackTrace();
									}finally{
										thread = null;
									}
								}
							};
							thread.start();
						}
					}
				}
				public void componentShown(ComponentEvent e) { }});
		}

		/** Java3D's mouse behaviours tell a right drag by the meta mask and a middle drag by the alt mask, which this Java no longer sets for them. */
		@Override
		protected void processMouseMotionEvent(MouseEvent e) {
			int buttons = e.getModifiersEx() & (InputEvent.BUTTON2_DOWN_MASK | InputEvent.BUTTON3_DOWN_MASK);
			if(buttons != 0){
				// Button 3 alone gets the meta mask; button 2, or both buttons at once, gets the
				// alt mask.
				int mask = buttons == InputEvent.BUTTON3_DOWN_MASK ? InputEvent.META_DOWN_MASK : InputEvent.ALT_DOWN_MASK;
				e = new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiersEx() | mask, e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
			}
			super.processMouseMotionEvent(e);
		}

		@Override
		public void postSwap() {
			// Runs on the Java 3D renderer thread after each buffer swap. The flag is cleared
			// first so only one frame is read. The colour raster covers the whole canvas and is
			// copied into a new RGB BufferedImage. image is assigned last, so a waiting method
			// sees only a finished frame.
			if(captureImage){
				captureImage = false;
			    GraphicsContext3D ctx = getGraphicsContext3D();
				int width = canvas.getWidth();
				int height = canvas.getHeight();
				Raster ras = new Raster(new Point3f(-1, -1, -1), Raster.RASTER_COLOR, 0, 0, width,
						height, new ImageComponent2D(ImageComponent.FORMAT_RGB, new BufferedImage(width, height,
								BufferedImage.TYPE_INT_RGB)), null);
				ctx.readRaster(ras);
				
				image = ras.getImage().getImage();
			}
			
		}
		
		
	}

}
