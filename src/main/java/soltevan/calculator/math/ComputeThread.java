/*
 * Runs calculator computations one at a time on a background thread while the Swing window shows a
 * busy state. The static currentThread is the running job, and each job holds at most one queued
 * successor in nextThread, so a newer request replaces a waiting one. When compute ends, run
 * passes control to the successor under the class lock. Without a successor, it restores the
 * button text, cursor and default button, and calls done. The panel, button and label are static,
 * so every job uses those of the last constructed thread.
 */
package soltevan.calculator.math;

import java.awt.Cursor;

import javax.swing.JButton;
import javax.swing.JPanel;

import soltevan.calculator.gui.EquationPanel;

public abstract class ComputeThread extends Thread
{
  private static final Cursor BUSY_CURSOR = new Cursor(Cursor.WAIT_CURSOR);
  private static ComputeThread currentThread = null;
  private static boolean enabled = false;
  private static boolean cursorAutoChange = true;
  private static JPanel mainPanel = null;
  private static JButton button = null;
  private static String buttonText = null;
  protected EquationPanel eqPanel;

  public static void addNewThread(ComputeThread newThread)
  {
    addNewThread(newThread, true);
  }

  /**
   * When disabled, the request is dropped. When idle, it starts at once. Otherwise it becomes the
   * running job's successor, overwriting any earlier queued one.
   */
  public static synchronized void addNewThread(ComputeThread newThread, boolean replaceExisting)
  {
    //Don't add the thread if we're disabled
    if(!enabled) return;
    if(currentThread == null)
    {
      currentThread = newThread;
      try
      {
        currentThread.start();
      } catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      currentThread.nextThread = newThread;
    }
  }

  public static ComputeThread getCurrentThread()
  {
    return currentThread;
  }

  public static boolean isEnabled()
  {
    return enabled;
  }

  public static void setEnabled(boolean enabled)
  {
    ComputeThread.enabled = enabled;
  }

  private ComputeThread nextThread;

  /**
   * The static panel, button and label are overwritten by every new instance; eqPanel keeps the
   * equation panel current at construction.
   */
  public ComputeThread(JPanel mainPanel, JButton button, String buttonText)
  {
    super("SMC Compute Thread");
    this.mainPanel = mainPanel;
    this.button = button;
    this.buttonText = buttonText;
    eqPanel = FunctionManager.getInstance().getCurrentEqPanel();
  }

  public synchronized void start()
  {
    // When a successor is already set, that successor is started instead of this thread.
    if(nextThread == null) super.start();
    else nextThread.start();
  }

  public void run()
  {
    if(cursorAutoChange)
    {
      button.setText("Cancel");
      mainPanel.getRootPane().setDefaultButton(button);
      mainPanel.setCursor(BUSY_CURSOR);
    }
    try
    {
      compute();
    } catch(CancelException canceled)
    {
    } catch(Exception ex)
    {
      //ArithmeticException goes here
      ex.printStackTrace();
    } catch(Error er)
    {
      //Out of memory goes here
      er.printStackTrace();
    } finally
    {
      ComputeThread next;
      // The hand-off happens under the same class lock as addNewThread, so a request lands either
      // in this thread's slot before it is read or becomes the new current.
      synchronized(ComputeThread.class)
      {
        next = currentThread = nextThread;
        nextThread = null;
      }
      if(next != null)
      {
        next.start();
      }
      else
      {
        if(cursorAutoChange)
        {
          mainPanel.setCursor(null);
          button.setText(buttonText);
          mainPanel.getRootPane().setDefaultButton(null);
        }
        done();
      }
    }
  }

  protected abstract void compute();

  protected void done()
  {
  }

  public ComputeThread getNextThread()
  {
    return nextThread;
  }

  public void setNextThread(ComputeThread nextThread)
  {
    this.nextThread = nextThread;
  }

  public static void cancel()
  {
    System.out.println("Cancelling thread...");
    // Clearing the successor first means the finally block in run finds none, restores the window
    // and calls done.
    if(currentThread != null)
      currentThread.setNextThread(null);
    if(currentThread != null) currentThread.stop();
  }

  public static boolean isComputing()
  {
    return currentThread != null && currentThread.isAlive();
  }

  /**
   * Needs a ComputeThread to have been constructed first, since button and mainPanel are only
   * assigned in the constructor.
   */
  public static void setCursorAutoChange(boolean autoChange)
  {
    cursorAutoChange = autoChange;
    if(cursorAutoChange)
    {
      button.setText(buttonText);
      mainPanel.setCursor(null);
    }
    else
    {
      button.setText("Cancel");
      mainPanel.setCursor(BUSY_CURSOR);
    }
  }
}
