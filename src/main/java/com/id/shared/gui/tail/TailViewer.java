/*
 * Panel that shows the growing tail of a file in a read-only, non-wrapping styled text pane, with
 * a toggle button for automatic scrolling. If the file exists, it starts a FileTailer that polls
 * every 5000 ms and begins with the last maxLines lines. Each delivered line is appended, styled
 * by its log-level marker, and the oldest line is dropped once the line count passes maxLines. The
 * caret then moves on the event thread, either to the end or back to the position the user left it
 * at.
 */
package com.id.shared.gui.tail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

public class TailViewer extends JPanel implements FileTailerListener {

	public static final SimpleAttributeSet DEFAULT_NORMAL = new SimpleAttributeSet();
	public static final SimpleAttributeSet DEFAULT_BOLD = new SimpleAttributeSet();
	public static final SimpleAttributeSet DEFAULT_ERROR = new SimpleAttributeSet();	
	public static final SimpleAttributeSet DEFAULT_WARNING = new SimpleAttributeSet();
	public static final SimpleAttributeSet DEFAULT_DEBUG = new SimpleAttributeSet();	
	static {
		StyleConstants.setForeground(DEFAULT_NORMAL, Color.BLACK);  
		
		StyleConstants.setForeground(DEFAULT_BOLD, Color.BLACK);
		StyleConstants.setBold(DEFAULT_BOLD, true);
		
		StyleConstants.setForeground(DEFAULT_ERROR, Color.RED);
		StyleConstants.setForeground(DEFAULT_WARNING, Color.BLUE);
		StyleConstants.setForeground(DEFAULT_DEBUG, Color.GREEN);
	}

	/**
	 * The pane tracks the viewport width only while its preferred width fits the parent; wider
	 * text then scrolls sideways instead of wrapping, and without a parent it always tracks.
	 */
	class NonWrappingEditorPane extends JEditorPane {
	    public boolean getScrollableTracksViewportWidth() {
	        Component parent = getParent();
	        ComponentUI ui = getUI();

	        return parent != null ? (ui.getPreferredSize(this).width <= parent.getSize().width) : true;
	    }
	}	
	
	private JEditorPane view;
	private FileTailer tailer = null;
	private JScrollPane scrollPane;
	/**
	 * Also passed to the tailer as the number of lines to start from the end of the file.
	 */
	private int maxLines = 1000;
	private boolean autoScrolling = true;
	private JPanel pLeft;
	private JToggleButton autoScrollBtn;
	/**
	 * Caret target applied later on the event thread: the document end when autoscrolling,
	 * otherwise the caret saved before the insert.
	 */
	private int lastDocPos;

	public TailViewer(File file) {
		this(file, 1000);
	}

	public TailViewer(File file, int maxLines) {
		this.maxLines = maxLines;
		setLayout(new BorderLayout());

		autoScrollBtn = new JToggleButton("AutoScrolling");
		autoScrollBtn.setSelected(true);
		autoScrollBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setAutoScrolling(autoScrollBtn.isSelected());
			}
		});

		pLeft = new JPanel();
		pLeft.setLayout(new FlowLayout(FlowLayout.LEFT));
		pLeft.add(autoScrollBtn);

		view = new NonWrappingEditorPane();
        view.setEditorKit(new StyledEditorKit());
		view.setEditable(false);
		view.setFont(new Font("Monospaced", Font.PLAIN, 12));
		scrollPane = new JScrollPane(view);

		add(scrollPane, BorderLayout.CENTER);
		add(pLeft, BorderLayout.NORTH);

		if (file != null && file.exists()) {
			tailer = new FileTailer(file, 5000, maxLines);
			tailer.addFileTailerListener(this);
			tailer.start();
		}
	}

	public void setAutoScrolling(boolean isAutoScrolling) {
		this.autoScrolling = isAutoScrolling;
	}

	public boolean isAutoScrolling() {
		return autoScrolling;
	}

	public void stopTailing() {
		if (tailer != null) {
			tailer.stopTailing();
		}
	}

	public void newFileLine(String line) {
		// Saving the caret before the insert lets the later caret update keep the user's place.
		if (!autoScrolling) {
			lastDocPos = view.getCaretPosition();
		}
		Element root = view.getDocument().getDefaultRootElement();
		int textLength = view.getDocument().getLength();
		// n is the index of the line element that holds the document end, plus one, so it is the
		// current line count.
		int n = root.getElementIndex(textLength) + 1;

		// Only the first element is removed, up to its end offset including its newline, so each
		// new line beyond the limit drops exactly one old line.
		if (n > maxLines) {
			int endoffset = root.getElement(0).getEndOffset();

			try {
				view.getDocument().remove(0, endoffset);
				textLength = view.getDocument().getLength();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// A marker counts only after position 0, and the markers are tried in the order INFO,
			// ERROR, WARN, DEBUG; for example, "12:00 INFO - x" renders "12:00 " bold and the rest
			// black.
			int idx = line.indexOf("INFO -");
			if(idx>0){
				String prefix = line.substring(0,idx);
				view.getDocument().insertString(textLength, prefix, DEFAULT_BOLD);
				textLength = view.getDocument().getLength();
				String suffix = line.substring(idx);
				view.getDocument().insertString(textLength, suffix + "\n", DEFAULT_NORMAL);
			} else {
				idx = line.indexOf("ERROR -");
				if(idx>0){
					String prefix = line.substring(0,idx);
					view.getDocument().insertString(textLength, prefix, DEFAULT_BOLD);
					textLength = view.getDocument().getLength();
					String suffix = line.substring(idx);
					view.getDocument().insertString(textLength, suffix + "\n", DEFAULT_ERROR);					
				} else {
					idx = line.indexOf("WARN -");		
					if(idx>0){
						String prefix = line.substring(0,idx);
						view.getDocument().insertString(textLength, prefix, DEFAULT_BOLD);
						textLength = view.getDocument().getLength();
						String suffix = line.substring(idx);
						view.getDocument().insertString(textLength, suffix + "\n", DEFAULT_WARNING);					
					} else {
						idx = line.indexOf("DEBUG -");
						if(idx>0){
							String prefix = line.substring(0,idx);
							view.getDocument().insertString(textLength, prefix, DEFAULT_BOLD);
							textLength = view.getDocument().getLength();
							String suffix = line.substring(idx);
							view.getDocument().insertString(textLength, suffix + "\n", DEFAULT_DEBUG);							
						} else {
							// A line with no marker is inserted with null attributes, so it keeps
							// the document's default style.
							view.getDocument().insertString(textLength, line + "\n", null);
						}						
					}
				}
			}			
			if (autoScrolling) {
				lastDocPos = view.getDocument().getLength();
			}
			// Any failure here is ignored, for example when the saved position no longer fits the
			// document after lines were removed.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						view.setCaretPosition(lastDocPos);
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
