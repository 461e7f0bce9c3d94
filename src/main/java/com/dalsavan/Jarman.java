/*
 * Swing/AWT desktop tool that lists the entries of a ZIP or JAR archive as a folder tree and a
 * table, and lets the user add files, delete or rename entries, write a manifest and extract
 * entries to disk. openArchive is the hub: it loads the archive into a fresh table model, a
 * full-row vector (tableVec), a name/folder snapshot (matrix) and a tree built by constructTree,
 * and each successful change calls it again. A change to an existing archive copies it entry by
 * entry into a sibling temporary file through a ZipOutputStream, applying the change on the way.
 * It then deletes the original and renames the copy over it. The filename label is shared state:
 * it holds the open archive's path, or a name containing '*' while no archive file exists, and the
 * reading and rewriting methods take their source path from it.
 */
package com.dalsavan;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Main window. Menus, the popup, the tree and editable table cells each route to one handler
 * method, and those handlers share the archive state held in the fields below.
 */
public class Jarman extends JFrame {

    /**
     * Model of the visible table, replaced on every openArchive. Columns follow columnTitles:
     * name, compressed size, original size, formatted time, folder (with trailing '/').
     */
    private DefaultTableModel tableData=null;
    /**
     * Folder part of each file entry, in the order the rows were added by openArchive.
     */
    private Vector dirArray=null;
    /**
     * Full names of the archive's non-directory entries, in archive order; constructTree builds
     * the folder tree from them.
     */
    private FilesVector pathArray=null;
    /**
     * Fixed entry name of a JAR manifest; addManifest drops any entry with this name and writes
     * its own, and openArchive reads it into mancontents.
     */
    private static final String maniEntry="META-INF/MANIFEST.MF";

	/**
	 * Index 0 (name) and index 4 (folder) are read by position throughout the class, so the column
	 * order must not change.
	 */
	private static final String[] columnTitles={"Filename","Size","Org. Size","Date","Folder"};
	/**
	 * Row vector of the whole archive, taken from the model right after openArchive fills it. Null
	 * means no archive is loaded, and several handlers return early on that. Selecting a tree leaf
	 * swaps the model's data vector for a subset, but this field keeps the full one.
	 */
	private Vector tableVec=null;
	/**
	 * Snapshot of [name, folder] for each visible row, rebuilt whenever the visible rows change.
	 * Because edits write into the model first, this is the only record of an entry's old name:
	 * folder + name, e.g. "com/x/" + "A.class", gives the entry path used by deleteEntry and
	 * renameEntry.
	 */
	private String[][] matrix=null;
	/**
	 * Start folders for the open and save choosers, updated only when a chooser returns a
	 * selection.
	 */
	private String lastOpenDir="./";
	private String lastSaveDir="./";
	/**
	 * Package root that added files' entry names are made relative to; stays null until Set ROOT
	 * directory succeeds, and Add Files is enabled only then.
	 */
	private String rootDir=null;

	private FileFilter jarFilter=null;
	private FileFilter zipFilter=null;
	private FileFilter classFilter=null;
	
	/**
	 * Manifest text read from the open archive, or null when it has none; non-null makes Add
	 * Manifest ask before overwriting and fills the third packaging tab.
	 */
	private String mancontents=null;
	/**
	 * One editable text area per packaging tab, in tab order: generic template, bean template,
	 * current manifest.
	 */
	private JTextArea[] manitext=new JTextArea[3];

    /**
     * Filters are created after the components; they are used only by the menu actions, which
     * cannot run before construction ends.
     */
    public Jarman() {
        initComponents();
        jarFilter=new ExtFilter(this,"jar","Jar Files");
        zipFilter=new ExtFilter(this,"zip","ZIP Files");
        classFilter=new ExtFilter(this,"class","Class Files");
    }

    /**
     * Shared by the text viewer dialog and viewText; textViewWindowClosing empties it so each view
     * starts blank.
     */
    JTextArea textarea;
    private JDialog textView;
    private JPopupMenu popup;
    private MenuItem fileItemNew;
    private JButton addManifest;
    private JTabbedPane manifest;
    private JDialog packaging;
    private JMenuItem pupViewText;
    private JMenuItem pupDelete;
    private JMenuItem pupExtract;
    private JScrollPane textScroller;
    private JFileChooser addFileChooser;
    private JScrollPane scroller;
	private JScrollPane listScroller;
    private Label label1;
    private MenuItem itemAdd;
    private MenuItem itemExtract;
    private JSplitPane splitter;
    private Label labFileName;
    private Label statusMsg;
    private MenuItem fileItemExit;
    private MenuItem itemPackage;
    private Menu menuHelp;
    private MenuItem about;
    private MenuItem itemExtractAll;
    private Panel panel1;
    private Menu menuFile;
    private Menu menuArchive;
    private MenuItem itemSetRoot;
    private JTree dirTree;
    private JTable contentsList;
    private Menu menuExtract;
    private MenuItem fileItemOpen;
    private MenuBar menuBar1;

    /**
     * Builds every component and wires each listener to its handler method; the frame's initial
     * size and position are set at the end.
     */
    private void initComponents() {
       popup = new JPopupMenu();
       pupViewText = new JMenuItem();
       pupExtract = new JMenuItem();
       pupDelete = new JMenuItem();
       // Modal viewer owned by the frame; viewText fills the shared textarea and shows it.
       textView = new JDialog(this, true) {
           public void addText(String s) {
               textarea.append(s);
           }

           public void addText(char[] cs) {
               textarea.append(new String(cs));
           }

       };

       textScroller = new JScrollPane();
       textarea = new JTextArea();

       addFileChooser = new JFileChooser();
       packaging = new JDialog();
       manifest = new JTabbedPane();
       addManifest = new JButton();

       panel1 = new Panel();
       label1 = new Label();
       labFileName = new Label();

       splitter = new JSplitPane();

       dirTree = new JTree();
       scroller = new JScrollPane();
       contentsList = new JTable();
       listScroller = new JScrollPane();

       statusMsg = new Label();

       menuBar1 = new MenuBar();
       menuFile = new Menu();
       // MenuShortcut uses the platform's menu shortcut modifier, so VK_N, VK_O and VK_E become
       // that modifier plus N, O or E.
       fileItemNew = new MenuItem();fileItemNew.setShortcut(new MenuShortcut(KeyEvent.VK_N));
       fileItemOpen = new MenuItem();fileItemOpen.setShortcut(new MenuShortcut(KeyEvent.VK_O));
       fileItemExit = new MenuItem();fileItemExit.setShortcut(new MenuShortcut(KeyEvent.VK_E));
       menuArchive = new Menu();
       itemSetRoot = new MenuItem();
       itemAdd = new MenuItem();
       itemPackage = new MenuItem();
       menuExtract = new Menu();
       itemExtract = new MenuItem();itemExtract.setShortcut(new MenuShortcut(KeyEvent.VK_X));
       itemExtractAll = new MenuItem();itemExtractAll.setShortcut(new MenuShortcut(KeyEvent.VK_A));
       menuHelp = new Menu();
       about = new MenuItem();

       popup.setFont(new Font("Default", Font.PLAIN, 12));
       pupViewText.setFont(new Font("Default", Font.PLAIN, 12));
       pupViewText.setText("View Text");
       pupViewText.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               pupViewTextActionPerformed(evt);
           }
       });

       popup.add(pupViewText);

       pupExtract.setFont(new Font("Default", Font.PLAIN, 12));
       pupExtract.setText("Extract");
       pupExtract.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               pupExtractActionPerformed(evt);
           }
       });

       popup.add(pupExtract);

       pupDelete.setFont(new Font("Default", Font.PLAIN, 12));
       pupDelete.setText("Delete");
       pupDelete.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               pupDeleteActionPerformed(evt);
           }
       });

       popup.add(pupDelete);

       // Disposing on close lets viewText show the same dialog again, and the window listener
       // below clears its text first.
       textView.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
       textView.setModal(true);
       textView.addComponentListener(new ComponentAdapter() {
           public void componentResized(ComponentEvent evt) {
               textViewComponentResized(evt);
           }

       });

       textView.addWindowListener(new WindowAdapter() {
           public void windowClosing(WindowEvent evt) {
               textViewWindowClosing(evt);
           }

       });

       // Read-only view; the text only displays archive content and is never written back.
       textarea.setEditable(false);
       textarea.setFont(new Font("Default", Font.PLAIN, 12));
       textarea.setTabSize(4);
       textScroller.setViewportView(textarea);

       textView.getContentPane().add(textScroller, "Center");

       // One chooser kept for the life of the frame so Add Files reopens with its last settings;
       // the property listener keeps its folder inside rootDir.
       addFileChooser.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               addFileChooserActionPerformed(evt);
           }

       });

       addFileChooser.addPropertyChangeListener(new PropertyChangeListener() {
           public void propertyChange(PropertyChangeEvent evt) {
               addFileChooserPropertyChange(evt);
           }

       });

       packaging.setTitle("Packaging");
       packaging.setModal(true);
	   JScrollPane tmp=null;
       // Starting text of the templates; itemPackageActionPerformed writes the same strings back
       // each time the dialog opens, so the two places must match.
       manitext[0]=new JTextArea("Manifest-Version: 1.0\nCreated-By: Jarman\nMain-Class: Classname\n");
       manitext[1]=new JTextArea("Manifest-Version: 1.0\nName: folders../Classname.class\nJava-Bean: True");
       manitext[2]=new JTextArea("");
	   Font font=new Font("Default", Font.PLAIN, 12);
	   manitext[0].setFont(font);
	   manitext[1].setFont(font);
	   manitext[2].setFont(font);
	   manitext[0].setEditable(true); 
	   manitext[1].setEditable(true); 
	   manitext[2].setEditable(true); 
	   manitext[0].setTabSize(4); 
	   manitext[1].setTabSize(4); 
	   manitext[2].setTabSize(4); 

       tmp=new JScrollPane();
       tmp.setViewportView(manitext[0]);
       manifest.addTab("Generic Package", tmp);
	   
       tmp=new JScrollPane();
       tmp.setViewportView(manitext[1]);
       manifest.addTab("Beans Package", tmp);
	   
       tmp=new JScrollPane();
       tmp.setViewportView(manitext[2]);
       manifest.addTab("Current Package", tmp);
	   
       manifest.setFont(new Font("Default", Font.PLAIN, 12));
       // The packaging dialog gets explicit bounds in itemPackageActionPerformed, so these tiny
       // sizes do not decide its size.
       manifest.setMinimumSize(new Dimension(9, 9));
       manifest.setPreferredSize(new Dimension(9, 9));

       packaging.getContentPane().add(manifest, "Center");

       addManifest.setFont(new Font("Default", Font.PLAIN, 12));
       addManifest.setText("Add Manifest");
       addManifest.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               addManifestActionPerformed(evt);
           }

       });

       // The button writes the text of the selected tab into the archive through
       // addManifestActionPerformed.
       packaging.getContentPane().add(addManifest, "South");

       setTitle("Jarman");
       setFont(new Font("Default", Font.PLAIN, 12));
       addWindowListener(new WindowAdapter() {
           public void windowClosing(WindowEvent evt) {
               exitForm(evt);
           }

       });

       panel1.setLayout(new BorderLayout());

       panel1.setFont(new Font("Default", Font.PLAIN, 12));
       label1.setBackground(Color.lightGray);
       label1.setText("Filename:");
       panel1.add(label1, "West");

       // The '*' marks that no archive file exists yet. addManifest and itemAddActionPerformed
       // test for '*' to choose between creating a new archive through a save dialog and rewriting
       // the file named here. fileItemNewActionPerformed puts this text back.
       labFileName.setText("*.jar");
       panel1.add(labFileName, "Center");

       getContentPane().add(panel1, "North");

       splitter.setFont(new Font("Default", Font.PLAIN, 12));
       scroller.setFont(new Font("Default", Font.PLAIN, 12));
       dirTree.setFont(new Font("Default", Font.PLAIN, 12));
       // Small preferred size so the split pane can give the tree a narrow column; openArchive's
       // callers then move the divider to 25%.
       dirTree.setPreferredSize(new Dimension(80, 20));
       dirTree.addComponentListener(new ComponentAdapter() {
           public void componentResized(ComponentEvent evt) {
               dirTreeComponentResized(evt);
           }

       });

       dirTree.addTreeSelectionListener(new TreeSelectionListener() {
           public void valueChanged(TreeSelectionEvent evt) {
               dirTreeValueChanged(evt);
           }

       });

       scroller.setViewportView(dirTree);

       splitter.setLeftComponent(scroller);

       listScroller.setFont(new Font("Default", Font.PLAIN, 12));
       contentsList.setFont(new Font("Default", Font.PLAIN, 12));
       // Key handler for the table; only the Delete character is acted on.
       contentsList.addKeyListener(new KeyAdapter() {
           public void keyPressed(KeyEvent evt) {
               contentsListKeyPressed(evt);
           }

       });

       // Both press and release are forwarded because the popup trigger comes on press on some
       // platforms and on release on others; isPopupTrigger decides in maybeShowPopup.
       contentsList.addMouseListener(new MouseAdapter() {
           public void mousePressed(MouseEvent evt) {
               contentsListMousePressed(evt);
           }

           public void mouseReleased(MouseEvent evt) {
               contentsListMouseReleased(evt);
           }

       });

       listScroller.setViewportView(contentsList);

       splitter.setRightComponent(listScroller);

       getContentPane().add(splitter, "Center");

       statusMsg.setFont(new Font("Default", Font.PLAIN, 12));
       statusMsg.setText("*");
       getContentPane().add(statusMsg, "South");

       menuBar1.setFont(new Font("Default", Font.PLAIN, 12));
       menuFile.setActionCommand("File");
       menuFile.setLabel("File");
       fileItemNew.setActionCommand("New");
       fileItemNew.setLabel("New");
       fileItemNew.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               fileItemNewActionPerformed(evt);
           }
       });
       menuFile.add(fileItemNew);

       fileItemOpen.setLabel("Open");
       fileItemOpen.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               fileItemOpenActionPerformed(evt);
           }
       });
       menuFile.add(fileItemOpen);

       fileItemExit.setActionCommand("Exit");
       fileItemExit.setLabel("Exit");
       fileItemExit.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               fileItemExitActionPerformed(evt);
           }

       });

       menuFile.add(fileItemExit);

       menuBar1.add(menuFile);

       menuArchive.setLabel("Archive");
       itemSetRoot.setActionCommand("Set ROOT directory");
       itemSetRoot.setLabel("Set ROOT directory");
       itemSetRoot.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               itemSetRootActionPerformed(evt);
           }

       });

       menuArchive.add(itemSetRoot);

       // Disabled until itemSetRootActionPerformed records a root, since adding files needs
       // rootDir.
       itemAdd.setEnabled(false);
       itemAdd.setLabel("Add Files");
       itemAdd.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               itemAddActionPerformed(evt);
           }

       });

       menuArchive.add(itemAdd);

       itemPackage.setLabel("Packaging");
       itemPackage.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               itemPackageActionPerformed(evt);
           }

       });

       menuArchive.add(itemPackage);

       menuBar1.add(menuArchive);

       menuExtract.setLabel("Extract");
       // Both extract items stay disabled until openArchive succeeds, so extract always has an
       // archive path in the label.
       itemExtract.setEnabled(false);
       itemExtract.setLabel("Extract Selected(with Dir)");
       itemExtract.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               itemExtractActionPerformed(evt);
           }

       });

       menuExtract.add(itemExtract);

       itemExtractAll.setEnabled(false);
       itemExtractAll.setLabel("Extract All(with Dir)");
       itemExtractAll.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               itemExtractAllActionPerformed(evt);
           }

       });

       menuExtract.add(itemExtractAll);

       menuBar1.add(menuExtract);

       menuHelp.setActionCommand("Help");
       menuHelp.setLabel("Help");
       about.setActionCommand("About");
       about.setLabel("About...");
       about.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               aboutActionPerformed(evt);
           }

       });

       menuHelp.add(about);

       menuBar1.add(menuHelp);

       setMenuBar(menuBar1);

       // Centres a 473x315 window: on a 1920x1080 screen x=(1920-473)/2=723 and
       // y=(1080-315)/2=382.
       Dimension dim=Toolkit.getDefaultToolkit().getScreenSize();
	   setBounds((dim.width-473)/2,(dim.height-315)/2,473,315);
           
    }

	/**
	 * Writes newMani as the manifest entry. With no archive yet, it asks for a new file and writes
	 * only the manifest. Otherwise it copies every entry except the old manifest into a temporary
	 * sibling file, appends the new manifest, replaces the original and reloads.
	 */
	private void addManifest(String newMani) {
		ZipOutputStream outf=null;
		File newFile=null;
		String oldFileName=labFileName.getText();
		Vector traceInfo=new Vector();

		try{
			// A '*' in the label means no archive file exists yet (see the initial "*.jar").
			if(oldFileName.indexOf('*')>=0){
				// new Jar
				newFile=showSaveDlg("New Archive",JFileChooser.FILES_ONLY,new FileFilter[]{jarFilter},lastSaveDir);
				if(newFile==null) return;
				
				outf=new ZipOutputStream(new FileOutputStream(newFile));

			}else{
				// append entries to existed Jar
				File oldf=new File(oldFileName);
				// The temporary file sits next to the original: /data/app.jar is rewritten through
				// /data/newJar.jar, and an archive already named newJar.jar goes through
				// newJar.000 so the source is not overwritten while it is being read.
				newFile=new File(oldf.getParent(),"newJar.jar");
				if(newFile.getPath().equals(oldFileName)){
					newFile=new File(oldf.getParent(),"newJar.000");
				}
				outf=new ZipOutputStream(new FileOutputStream(newFile));
				ZipFile file=new ZipFile(oldFileName);
				Enumeration fnames=file.entries();
				while(fnames.hasMoreElements()){
					ZipEntry inlist=(ZipEntry)fnames.nextElement();
					String fullpath=inlist.getName();
					
					// The old manifest is skipped so the new one is the only entry with this name;
					// ZipOutputStream rejects a duplicate entry name with a ZipException.
					if(maniEntry.equals(fullpath))
						continue;

					// A fresh entry carries over only name, comment, extra data and time, so the
					// output stream computes sizes and CRC itself and the data is recompressed
					// with the stream's default method.
					ZipEntry outentry=new ZipEntry(fullpath);
					outentry.setComment(inlist.getComment());
					outentry.setExtra(inlist.getExtra());
					outentry.setTime(inlist.getTime());
					InputStream in=file.getInputStream(inlist);
					int len=0,outlen=0;
					System.out.println("add org "+fullpath);
					outf.putNextEntry(outentry);
					// Progress log for the current entry only; it is printed if the copy of this
					// entry fails.
					traceInfo.removeAllElements();
					while(true){
						byte[] buf=new byte[4096];
						try{
							len=in.read(buf);
							if(len>0){
								outf.write(buf,0,len);
								outlen+=len;
								traceInfo.addElement(fullpath+":write up to "+outlen+"bytes");
							}else{
								break;
							}
						}catch(IOException ioe){
							// A read error is tolerated only once the bytes written reach the
							// entry's recorded size. With size 10000, a failure after 8192 bytes
							// is rethrown to the outer handler; a failure after 10000 bytes is
							// logged and the entry is closed as complete.
							if(outlen<inlist.getSize()) throw ioe;
							System.out.println("Error but pass:"+ioe.getLocalizedMessage());
							for(int i=0;i<traceInfo.size();i++){
								System.out.println(traceInfo.elementAt(i));
							}
							break;
						}
						
					}
					in.close();
				}
				file.close();
			}		
			// The manifest goes in after all copied entries; getBytes encodes it with the platform
			// default charset.
			ZipEntry newentry=new ZipEntry(maniEntry);
			outf.putNextEntry(newentry);
			
			byte[] info=newMani.getBytes();
			outf.write(info,0,info.length);

			// Closing writes the ZIP central directory; the file must be complete before it
			// replaces the original and is reopened.
			outf.close();

			
			// A new archive is simply shown. For a rewrite, the original is deleted and the
			// temporary file renamed to its name. If the delete fails, the label switches to the
			// temporary file so later operations work on the file that has the change.
			if(oldFileName.indexOf('*')>=0){
				labFileName.setText(newFile.getPath());			
			}else {
				File oldf=new File(oldFileName);
				if(oldf.delete()){
					newFile.renameTo(oldf);
					newFile=oldf;
				}else{
					labFileName.setText(newFile.getPath());
				}
			}
			// Reloading rebuilds the table, tree, matrix and mancontents from the written archive.
			openArchive(newFile);
			splitter.setDividerLocation(0.25);
			
		}catch(FileNotFoundException ffe){
			JOptionPane.showMessageDialog(this,ffe.getMessage(),ffe.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		}catch(NullPointerException npe){
			JOptionPane.showMessageDialog(this,npe.getMessage(),npe.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		}catch(IllegalArgumentException iae){
			JOptionPane.showMessageDialog(this,iae.getMessage(),iae.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		}catch(ZipException ze){
			JOptionPane.showMessageDialog(this,ze.getMessage(),ze.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		}catch(IOException ioe){
			JOptionPane.showMessageDialog(this,ioe.getMessage(),ioe.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
			for(int i=0;i<traceInfo.size();i++){
				System.out.println(traceInfo.elementAt(i));
			}
		}

	}

    /**
     * Asks before replacing an existing manifest, then writes the text of the selected tab; the
     * default branch covers the third tab.
     */
    private void addManifestActionPerformed(ActionEvent evt) {
		if(mancontents!=null){
			int ans=JOptionPane.showConfirmDialog(this,"'"+maniEntry+"' already exists.\nOverwrite current MANIFEST?","Packaging",JOptionPane.YES_NO_OPTION); 
			// Only an explicit No cancels; closing the confirm box continues with the write.
			if(ans==JOptionPane.NO_OPTION) return;
		}
		switch(manifest.getSelectedIndex()){
			case 0:
				addManifest(manitext[0].getText());
				break;
			case 1:
				addManifest(manitext[1].getText());
				break;
			default:
				addManifest(manitext[2].getText());
		}
		
		// The dialog is closed whether or not addManifest succeeded; its errors were already shown
		// in a message box.
		packaging.dispose();
    }
	
    /**
     * Opens the packaging dialog with freshly reset templates, so edits from an earlier opening
     * are discarded. The third tab shows the loaded manifest, or is blank when there is none.
     */
    private void itemPackageActionPerformed(ActionEvent evt) {
		manitext[0].setText("Manifest-Version: 1.0\nCreated-By: Jarman\nMain-Class: Classname\n");
		manitext[1].setText("Manifest-Version: 1.0\nName: folders../Classname.class\nJava-Bean: True");
		if(mancontents==null)
			manitext[2].setText("");
		else
			manitext[2].setText(mancontents);

		// Placed at the frame's top-left corner with a fixed 400x300 size; show() on this modal
		// dialog blocks until it is disposed.
		Rectangle x=getBounds();
		x.setSize(400,300);
		packaging.setBounds(x);
        packaging.show();
    }

    /**
     * Popup Delete: asks for confirmation, then rewrites the archive without the selected rows'
     * entries.
     */
    private void pupDeleteActionPerformed(ActionEvent evt) {
		int[] rows=contentsList.getSelectedRows();
		if(rows.length==0) return;
		
		int ans=JOptionPane.showConfirmDialog(this,"You attempt to remove selected File(s) from Archive\nAre you sure?","Remove Item(s)",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE); 

		if(ans==JOptionPane.YES_OPTION){
			deleteEntry(rows);
		}
    }

    /**
     * Same confirmation and deleteEntry call as the popup Delete, triggered by the Delete key
     * character (0x7f).
     */
    final void contentsListKeyPressed(KeyEvent evt) {
		char c=evt.getKeyChar();
		if(c==0x7f){
			int[] rows=contentsList.getSelectedRows();
			if(rows.length==0) return;
			int ans=JOptionPane.showConfirmDialog(this,"You attempt to remove selected File(s) from Archive\nAre you sure?","Remove Item(s)",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE); 

			if(ans==JOptionPane.YES_OPTION){
				deleteEntry(rows);
			}
		}
    }

    /**
     * Clears the window back to the no-archive state. It does nothing when no archive is loaded.
     * Restoring "*.jar" makes the next Add Files or Add Manifest create a new archive; rootDir is
     * kept.
     */
    private void fileItemNewActionPerformed(ActionEvent evt) {
		if(tableVec==null) return;
		
		// The model stays attached to the table and is only emptied; openArchive replaces it
		// later.
		tableData.setNumRows(0);
		tableVec=null;
		labFileName.setText("*.jar");
		mancontents=null;
		DefaultMutableTreeNode root=new DefaultMutableTreeNode("./");

		scroller.remove(dirTree);

		dirTree=new JTree(root);
		dirTree.setFont(new Font("Default", Font.PLAIN,12));
		scroller.setViewportView(dirTree);
		itemExtract.setEnabled(false);
		itemExtractAll.setEnabled(false);
    }


// delete selected entry    
	private void deleteEntry(int[] rows){
		// Rebuilds the archive without the entries of the selected visible rows, then replaces the
		// original and reloads. Rows index the visible table, and matrix mirrors those rows, so
		// this also works while a tree leaf narrows the table.
		String oldFileName=labFileName.getText();
		File newFile=null;
		File tofile=new File(oldFileName);
		// Temporary file next to the original, switching to newJar.000 when the archive itself is
		// named newJar.jar.
		if("newJar.jar".equals(tofile.getName())){
			newFile=new File(tofile.getParent(),"newJar.000");
		}else{
			newFile=new File(tofile.getParent(),"newJar.jar");
			
		}
		Vector traceInfo=new Vector();
		try{
			ZipOutputStream outf=new ZipOutputStream(new FileOutputStream(newFile));
			ZipFile file=new ZipFile(oldFileName);
			Enumeration fnames=file.entries();
			while(fnames.hasMoreElements()){
				ZipEntry inlist=(ZipEntry)fnames.nextElement();
				String fullpath=inlist.getName();
				// Searches the selected rows for one whose old folder+name equals this entry; i
				// ends below rows.length only on a match, and a matched entry is left out of the
				// copy.
				int i=0;
				while(i<rows.length){

					if(fullpath.equals(matrix[rows[i]][1]+matrix[rows[i]][0])){
						break;
					}
					i++;
				}
				
				if(i<rows.length) continue;

				ZipEntry outentry=new ZipEntry(fullpath);
				outentry.setComment(inlist.getComment());
				outentry.setExtra(inlist.getExtra());
				outentry.setTime(inlist.getTime());
				InputStream in=file.getInputStream(inlist);
				int len=0,outlen=0;
				outf.putNextEntry(outentry);
				traceInfo.removeAllElements();
				while(true){
					byte[] buf=new byte[4096];
					try{
						len=in.read(buf);
						if(len>0){
							outf.write(buf,0,len);
							outlen+=len;
							traceInfo.addElement(fullpath+":write up to "+outlen+"bytes");
						}else{
							break;
						}
					}catch(IOException ioe){
						// Same tolerance as in addManifest: an error after the recorded size has
						// been written ends the entry; an earlier error aborts the whole rewrite.
						if(outlen<inlist.getSize()) throw ioe;
						System.out.println("Error but pass:"+ioe.getLocalizedMessage());
						for(i=0;i<traceInfo.size();i++){
							System.out.println(traceInfo.elementAt(i));
						}
						break;
					}
					
				}
				in.close();
			}
			outf.close();
			file.close();
			
			File oldf=new File(oldFileName);
			// Same replace-or-fall-back step as in addManifest: on a failed delete the label
			// points at the temporary file.
			if(oldf.delete()){
				System.out.println(oldf+" is removed successfully");
				newFile.renameTo(oldf);
				newFile=oldf;
			}else{
				System.out.println(oldf+" is not removed");
				labFileName.setText(newFile.getPath());
			}
			openArchive(newFile);
			splitter.setDividerLocation(0.25);
			
		}catch(FileNotFoundException ffe){
			JOptionPane.showMessageDialog(this,ffe.getMessage(),"FileNotFound - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		}catch(NullPointerException npe){
			JOptionPane.showMessageDialog(this,npe.getMessage(),"NullPointer - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		}catch(IllegalArgumentException iae){
			JOptionPane.showMessageDialog(this,iae.getMessage(),"IllegalArgument - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		}catch(ZipException ze){
			JOptionPane.showMessageDialog(this,ze.getMessage(),ze.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		}catch(IOException ioe){
			JOptionPane.showMessageDialog(this,ioe.getMessage(),ioe.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
			for(int i=0;i<traceInfo.size();i++){
				System.out.println(traceInfo.elementAt(i));
			}
		}

		
	}
	
    private void addFileChooserPropertyChange(PropertyChangeEvent pce) {
	   // Moving to a folder outside rootDir is undone by restoring the previous
	   // folder. This keeps the chooser at or below the package root, which the name computation
	   // in itemAddActionPerformed relies on. rootDir is already set here, because Add Files is
	   // enabled only after a root has been chosen.
	   if(JFileChooser.DIRECTORY_CHANGED_PROPERTY.equals(pce.getPropertyName())) {// directoryChange
		   
		   File dir =null;

		   if(pce.getNewValue() instanceof File){
			   dir=(File)pce.getNewValue();

			   // keep the chooser from leaving the package root
			   String root=rootDir.endsWith(File.separator)?rootDir:rootDir+File.separator;
			   // The separator is appended to both sides before comparing. With root
			   // "/home/u/src/", the folder "/home/u/src" and its subfolders pass, while
			   // "/home/u/srcx" does not; a rejected move restores the old folder.
			   if(!(dir.getPath()+File.separator).startsWith(root)){
				   addFileChooser.setCurrentDirectory((File)pce.getOldValue());
			   }

		   }else if(pce.getNewValue() instanceof String){// try path

			   String path=(String)pce.getNewValue();
			   dir =new File(path);

		   }

	   }
    }


    /**
     * Only logs; approve and cancel are handled through showOpenDialog's return value in
     * itemAddActionPerformed.
     */
    private void addFileChooserActionPerformed(ActionEvent evt) {
		System.out.println("FileChooserActionPerformed");

    }

	
   /**
    * option is JFileChooser.FILES_ONLY etc
    */
   private File[] showOpenDlg(String title,int option,boolean fmultiSelect,FileFilter[] filters,String startPath){

       // A null startPath leaves the chooser at its default folder. The result is null on cancel
       // or an empty selection; otherwise the selected files, with single-selection mode giving an
       // array of exactly one.
       JFileChooser outDlg=null;
       if(startPath==null) 
           outDlg=new JFileChooser();
       else 
           outDlg=new JFileChooser(startPath);

       outDlg.setDialogTitle(title);
       outDlg.setFileSelectionMode(option);
       outDlg.setMultiSelectionEnabled(fmultiSelect);
			
       if(filters!=null){
		   for(int i=0;i<filters.length;i++){
			   outDlg.addChoosableFileFilter(filters[i]);
		   }
       }

       // Any result other than approve, including closing the dialog, counts as cancel.
       if(outDlg.showOpenDialog(this)!=JFileChooser.APPROVE_OPTION) return null;
       File[] outFile=null;
       // lastOpenDir changes only when something was selected, and null is returned on cancel.
       if(fmultiSelect){
		   outFile=outDlg.getSelectedFiles();
		   if(outFile!=null && outFile.length>0){
			   lastOpenDir=outDlg.getCurrentDirectory().getPath();
		   }
       }else{
		   File selected=outDlg.getSelectedFile();
		   outFile=(selected==null)?null:(new File[]{selected});
		   if(outFile!=null){
			   lastOpenDir=outDlg.getCurrentDirectory().getPath();
		   }
       }

	   return outFile;
   }


   /**
    * option is JFileChooser.FILES_ONLY etc
    */
   private File showSaveDlg(String title,int option,FileFilter[] filters,String startPath){

       // Single-file save chooser. It returns the file exactly as chosen, without adding an
       // extension or asking before overwrite, and null on cancel.
       JFileChooser outDlg=null;
       if(startPath==null) 
           outDlg=new JFileChooser();
       else 
           outDlg=new JFileChooser(startPath);

       outDlg.setDialogTitle(title);
       outDlg.setFileSelectionMode(option);
       outDlg.setMultiSelectionEnabled(false);
			
       if(filters!=null){
		   for(int i=0;i<filters.length;i++){
			   outDlg.addChoosableFileFilter(filters[i]);
		   }
       }

       if(outDlg.showSaveDialog(this)!=JFileChooser.APPROVE_OPTION) return null;
	   if(outDlg.getSelectedFile()!=null){
		   lastSaveDir=outDlg.getCurrentDirectory().getPath();
	   }
	   return outDlg.getSelectedFile();
   }
   
    private void itemAddActionPerformed(ActionEvent evt) {
		JFileChooser outDlg=addFileChooser;
		// Starts at the package root; rootDir is non-null here because this item is enabled only
		// by itemSetRootActionPerformed.
		outDlg.setCurrentDirectory(new File(rootDir));
		outDlg.setDialogTitle("Add File(s)");
		outDlg.setFileSelectionMode(JFileChooser.FILES_ONLY);
		outDlg.setMultiSelectionEnabled(true);
		// Offers a .class filter on the shared chooser.
		outDlg.addChoosableFileFilter(classFilter);
		if(outDlg.showOpenDialog(this)!=JFileChooser.APPROVE_OPTION) return;
		String pathDir=outDlg.getCurrentDirectory().getPath();

		File[] p=outDlg.getSelectedFiles();
		String filename=null;
		// When getSelectedFiles comes back empty, the single selection is used instead; a null
		// first file leaves filename null and nothing is written.
		if(p!=null){
			if(p.length==0)
				p=new File[]{outDlg.getSelectedFile()};

			filename=(p[0]==null)?null:p[0].getName();
		}

			
        // A null filename means nothing was chosen, and in that case nothing is written.
        if(pathDir!=null && (filename!=null)){
			lastOpenDir=pathDir;

			// copy selected files into String[]
			String[] append=new String[p.length];

			for(int i=0;i<p.length;i++){
				String fullPathName=p[i].getPath();
				// The entry name is the path after rootDir. With rootDir "C:\src" and file
				// "C:\src\com\x\A.class", this gives "\com\x\A.class", then "com\x\A.class" after
				// the leading separator is dropped, and "com/x/A.class" after the loop below.
				fullPathName=fullPathName.substring(fullPathName.indexOf(rootDir)+rootDir.length());
				
				if(fullPathName.charAt(0)==File.separatorChar) 
					fullPathName=fullPathName.substring(1);
				
				StringBuffer sb=new StringBuffer(fullPathName);
				if(File.separatorChar!='/'){
					// Converts separators to '/', as ZIP entry names use. j jumps to the next
					// separator in the unchanged string, which has the same length as sb since
					// each replacement is one character, and the loop's j++ then moves past it.
					for(int j=0;j<sb.length();j++){
						j=fullPathName.indexOf(File.separatorChar,j);
						if(j<0) break;
						sb.setCharAt(j,'/');
					}
					
				}
				System.out.println(sb.toString());
				append[i]=sb.toString();
			}
			
			// above code construct directory path into single buffer
			// change java.sep.char into '/' if there is need
		
			// save into a disk file
				
				File newFile=null;
				String oldFileName=labFileName.getText();
				ZipOutputStream outf=null;
				Vector traceInfo=new Vector();

				try{
					// Without an archive, a save dialog with ZIP and JAR filters names the new
					// file; cancelling it abandons the add.
					if(oldFileName.indexOf('*')>=0){
						// new Jar
						newFile=showSaveDlg("New Archive",JFileChooser.FILES_ONLY,new FileFilter[]{zipFilter,jarFilter},lastSaveDir);
						if(newFile==null) return;
						
						outf=new ZipOutputStream(new FileOutputStream(newFile));

					}else{
						// append entries to existed Jar
						File oldf=new File(oldFileName);

						// Temporary sibling file, as in addManifest.
						newFile=new File(oldf.getParent(),"newJar.jar");
						if(newFile.getPath().equals(oldFileName)){
							newFile=new File(oldf.getParent(),"newJar.000");
						}
						outf=new ZipOutputStream(new FileOutputStream(newFile));

						ZipFile file=new ZipFile(oldFileName);
						Enumeration fnames=file.entries();
						while(fnames.hasMoreElements()){
							ZipEntry inlist=(ZipEntry)fnames.nextElement();
							String fullpath=inlist.getName();
							boolean flag=true;
							// Existing entries with the same name as a file being added are
							// dropped, so the new copy replaces them and the stream sees no
							// duplicate entry name.
							for(int i=0;i<append.length;i++){
								if(fullpath.equals(append[i])){
									flag=false;
									break;
								}
							}
							if(!flag) continue;
	
							ZipEntry outentry=new ZipEntry(fullpath);
							outentry.setComment(inlist.getComment());
							outentry.setExtra(inlist.getExtra());
							outentry.setTime(inlist.getTime());
							InputStream in=file.getInputStream(inlist);
							int len=0,outlen=0;
							System.out.println("add org "+fullpath);
							outf.putNextEntry(outentry);
							traceInfo.removeAllElements();
							while(true){
								byte[] buf=new byte[4096];
								try{
									len=in.read(buf);
									if(len>0){
										outf.write(buf,0,len);
										outlen+=len;
										traceInfo.addElement(fullpath+":write up to "+outlen+"bytes");
									}else{
										break;
									}
								}catch(IOException ioe){
	
									if(outlen<inlist.getSize()) throw ioe;
									System.out.println("Error but pass:"+ioe.getLocalizedMessage());
									for(int i=0;i<traceInfo.size();i++){
										System.out.println(traceInfo.elementAt(i));
									}
									break;
								}
								
							}
							in.close();
						}
						file.close();
					}		
					// New files are appended after the copied entries, in selection order, each
					// stamped with the file's last-modified time.
					for(int x=0;x<append.length;x++){
						FileInputStream finp=new FileInputStream(p[x]);
						ZipEntry newentry=new ZipEntry(append[x]);
						newentry.setTime(p[x].lastModified());
						System.out.println("add new "+p[x].getName());
						outf.putNextEntry(newentry);
		
						byte[] buf=new byte[4096];
						int len;
						// Copies the file until read returns -1.
						while((len=finp.read(buf))!=-1){
							outf.write(buf,0,len);
						}

						finp.close();
					}

					outf.close();

					
					// A new archive keeps its chosen path; a rewrite replaces the original as in
					// addManifest.
					if(oldFileName.indexOf('*')>=0){
						labFileName.setText(newFile.getPath());			
					}else {
						File oldf=new File(oldFileName);
						if(oldf.delete()){
							newFile.renameTo(oldf);
							newFile=oldf;
						}else{
							labFileName.setText(newFile.getPath());
						}
					}
					openArchive(newFile);
					splitter.setDividerLocation(0.25);
					
				}catch(FileNotFoundException ffe){
					JOptionPane.showMessageDialog(this,ffe.getMessage(),"FileNotFound - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
				}catch(NullPointerException npe){
					JOptionPane.showMessageDialog(this,npe.getMessage(),"NullPointer - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
				}catch(IllegalArgumentException iae){
					JOptionPane.showMessageDialog(this,iae.getMessage(),"IllegalArgument - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
				}catch(ZipException ze){
					JOptionPane.showMessageDialog(this,ze.getMessage(),ze.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
				}catch(IOException ioe){
					JOptionPane.showMessageDialog(this,ioe.getMessage(),ioe.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
					for(int i=0;i<traceInfo.size();i++){
						System.out.println(traceInfo.elementAt(i));
					}
				}

       }
    }

    /**
     * Picks the package root with a folder chooser. The first time it starts from lastOpenDir. A
     * chosen folder becomes rootDir and enables Add Files; cancel leaves everything as it was.
     */
    private void itemSetRootActionPerformed(ActionEvent evt) {
        if(rootDir==null) rootDir=lastOpenDir;
        File[] files=showOpenDlg("Select Package ROOT",JFileChooser.DIRECTORIES_ONLY,false,null,rootDir);
        // showOpenDlg in single mode returns null or a one-element array, so files[0] is present
        // here.
        String pathDir=(files==null)?null:files[0].getPath();

        if(pathDir==null) return;
        
		rootDir=pathDir;
		this.itemAdd.setEnabled(true);
		statusMsg.setText("Change Package ROOT '"+rootDir+"'");
    }

    /**
     * Keeps the scroll pane's preferred size equal to the text area's after a resize.
     */
    final void textViewComponentResized(ComponentEvent evt) {
		System.out.println("Preferred="+textarea.getPreferredSize().toString());
		textScroller.setPreferredSize(textarea.getPreferredSize());

    }

    /**
     * Extracts every entry, keeping folders, from tableVec rather than the possibly filtered
     * visible table.
     */
    private void itemExtractAllActionPerformed(ActionEvent evt) {
		if(tableVec==null) return;

		// tableVec holds every row, also while a tree leaf narrows the table.
		int N=tableVec.size();
		String[] dirs=new String[N];
		String[] names=new String[N];
		
		for(int i=0;i<N;i++){
			Vector row=(Vector)tableVec.elementAt(i);
			names[i]=(String)row.elementAt(0);
			dirs[i]=(String)row.elementAt(4);
			// Rebuilds the entry path from the row: folder "com/x" becomes "com/x/A.class", and an
			// empty folder leaves just the name, e.g. "README".
			if(dirs[i].length()>0 && dirs[i].charAt(dirs[i].length()-1)!='/') dirs[i]+='/';
			dirs[i]+=names[i];
		}
		extract(dirs,names,true);
		
    }

    /**
     * Extracts the selected visible rows keeping their folders; rows are read from the current
     * model, so they match what the user sees.
     */
    private void itemExtractActionPerformed(ActionEvent evt) {
		int[] rows=contentsList.getSelectedRows();
		if(rows.length==0) return;
		String[] dirs=new String[rows.length];
		String[] names=new String[rows.length];
		for(int i=0;i<rows.length;i++){
			names[i]=(String)tableData.getValueAt(rows[i],0);
			dirs[i]=(String)tableData.getValueAt(rows[i],4);
			if(dirs[i].length()>0 && dirs[i].charAt(dirs[i].length()-1)!='/') dirs[i]+='/';
			dirs[i]+=names[i];
		}
		extract(dirs,names,true);
		
    }

    /**
     * Popup variant: writes the selected entries flat into the chosen folder; the popup appears
     * only when rows are selected.
     */
    private void pupExtractActionPerformed(ActionEvent evt) {
		int[] rows=contentsList.getSelectedRows();
		String[] dirs=new String[rows.length];
		String[] names=new String[rows.length];
		for(int i=0;i<rows.length;i++){
			names[i]=(String)tableData.getValueAt(rows[i],0);
			dirs[i]=(String)tableData.getValueAt(rows[i],4);
			if(dirs[i].length()>0 && dirs[i].charAt(dirs[i].length()-1)!='/') dirs[i]+='/';
			dirs[i]+=names[i];
		}
		extract(dirs,names,false);

    }

    /**
     * Empties the shared text area so the next viewText does not append to old content.
     */
    final void textViewWindowClosing(WindowEvent evt) {
		textarea.setText(null);
    }

    private void pupViewTextActionPerformed(ActionEvent evt) {
		
		// getSelectedRow gives the first selected row; the folder column already ends in '/', so
		// folder + name is the entry path.
		String filename=(String)tableData.getValueAt(contentsList.getSelectedRow(),0);
		String path=(String)tableData.getValueAt(contentsList.getSelectedRow(),4);
		String pathFilename=path+filename;
		viewText(pathFilename,filename);
    }

	/**
	 * Shows the popup only on the platform's popup trigger and only when at least one row is
	 * selected.
	 */
	private void maybeShowPopup(MouseEvent evt){
		if(evt.isPopupTrigger()){
			if(contentsList.getSelectedRowCount()>0)
				popup.show(evt.getComponent(),evt.getX(),evt.getY());
		}
	}
       
   final void contentsListMouseReleased(MouseEvent evt) {	
	   maybeShowPopup(evt);
   }
    
   final void contentsListMousePressed(MouseEvent evt) {	
		maybeShowPopup(evt);
   }

    /**
     * Narrows the table to one folder when a leaf is selected, and shows every row again when the
     * root is selected. A leaf is the single node constructTree makes for all file names of a
     * folder. Other folder nodes leave the table as it is.
     */
    private void dirTreeValueChanged(TreeSelectionEvent evt) {
		if(tableVec==null) return;

		DefaultMutableTreeNode obj=(DefaultMutableTreeNode)dirTree.getLastSelectedPathComponent();
		if (obj==null) return;

		if(obj.isLeaf()){
			TreeNode[] tn=obj.getPath();
			String path="";
			// Joins the nodes between the root and the leaf, skipping both. For ./ > com > x >
			// leaf this gives "com/x/", the same form as the folder column; a leaf directly under
			// the root gives "", which matches top-level files.
			for(int i=1;i<tn.length-1;i++){

				path+=tn[i].toString();
				if(!path.endsWith("/")) path+="/";
				
			}
			
			Vector nodes=new Vector();
			for(int i=0;i<tableVec.size();i++){
				Vector row=(Vector)tableVec.elementAt(i);
				// Compares against the folder stored in the row, so a row whose folder was edited
				// still in place shows under its edited folder.
				if(path.equals(row.elementAt(4))){
					nodes.addElement(row);
				}
			}

			Vector colname=new Vector();
			colname.addElement(columnTitles[0]);
			colname.addElement(columnTitles[1]);
			colname.addElement(columnTitles[2]);
			colname.addElement(columnTitles[3]);
			colname.addElement(columnTitles[4]);

			// Replacing the data vector fires a structure change, which the table listener
			// ignores. matrix is rebuilt so its indexes follow the new visible rows for delete and
			// rename.
			tableData.setDataVector(nodes,colname);
			matrix=new String[nodes.size()][2];
			for(int i=0;i<nodes.size();i++){
				matrix[i][0]=(String)tableData.getValueAt(i,0);
				matrix[i][1]=(String)tableData.getValueAt(i,4);
			}
		}else{
			Object[] p=evt.getPath().getPath();
			
			// Only the root node "./" restores the full list; the row vectors are shared with
			// tableVec, not copied.
			if(p.length==1 && "./".equals(p[0].toString())){
				
				Vector nodes=new Vector();
				for(int i=0;i<tableVec.size();i++){
					Vector row=(Vector)tableVec.elementAt(i);
					nodes.addElement(row);
				}

				Vector colname=new Vector();
				colname.addElement(columnTitles[0]);
				colname.addElement(columnTitles[1]);
				colname.addElement(columnTitles[2]);
				colname.addElement(columnTitles[3]);
				colname.addElement(columnTitles[4]);

				tableData.setDataVector(nodes,colname);
				
				matrix=new String[nodes.size()][2];
				for(int i=0;i<nodes.size();i++){
					matrix[i][0]=(String)tableData.getValueAt(i,0);
					matrix[i][1]=(String)tableData.getValueAt(i,4);
				}

			}
		}
		
    }

    private void aboutActionPerformed(ActionEvent evt) {
        JOptionPane.showMessageDialog(this,"Jarman Ver 0.3\nCopyright (C) 2005 Robin Example\nGNU General Public License applies\nfor this software");
    }

    final void dirTreeComponentResized(ComponentEvent evt) {

    }
	
	

   /**
    * Rewrites the archive with one entry renamed after the user edited the name or folder cell of
    * row. The old path comes from matrix and the new path from the edited model. Name "A.class" in
    * "com/x/" changed to "B.class" turns "com/x/A.class" into "com/x/B.class". A folder edited to
    * "org" gives "org/A.class".
    */
   private void renameEntry(int row){
		String oldFileName=labFileName.getText();
		File newFile=null;
		File tofile=new File(oldFileName);
		if("newJar.jar".equals(tofile.getName())){
			newFile=new File(tofile.getParent(),"newJar.000");
		}else{
			newFile=new File(tofile.getParent(),"newJar.jar");
			
		}
		Vector traceInfo=new Vector();
		try{
			ZipOutputStream outf=new ZipOutputStream(new FileOutputStream(newFile));
			ZipFile file=new ZipFile(oldFileName);
			Enumeration fnames=file.entries();
			String oldSel=matrix[row][1]+matrix[row][0];
			// A folder typed without its trailing '/' gets one, as in itemExtractAllActionPerformed.
			String strDir=(String)tableData.getValueAt(row,4);
			if(strDir.length()>0 && strDir.charAt(strDir.length()-1)!='/') strDir+='/';
			String strSel=strDir+tableData.getValueAt(row,0);
			
			while(fnames.hasMoreElements()){
				ZipEntry inlist=(ZipEntry)fnames.nextElement();
				String fullpath=inlist.getName();
				// Only the entry matching the old path is renamed; all others are copied
				// unchanged.
				if (fullpath.equals(oldSel)){
					fullpath=strSel;
				}

				ZipEntry outentry=new ZipEntry(fullpath);
				outentry.setComment(inlist.getComment());
				outentry.setExtra(inlist.getExtra());
				outentry.setTime(inlist.getTime());
				InputStream in=file.getInputStream(inlist);
				int len=0,outlen=0;
				outf.putNextEntry(outentry);
				traceInfo.removeAllElements();
				while(true){
					byte[] buf=new byte[4096];
					try{
						len=in.read(buf);
						if(len>0){
							outf.write(buf,0,len);
							outlen+=len;
							traceInfo.addElement(fullpath+":write up to "+outlen+"bytes");
						}else{
							break;
						}
					}catch(IOException ioe){
						if(outlen<inlist.getSize()) throw ioe;
						System.out.println("Error but pass:"+ioe.getLocalizedMessage());
						for(int i=0;i<traceInfo.size();i++){
							System.out.println(traceInfo.elementAt(i));
						}
						break;
					}
					
				}
				in.close();
			}
			outf.close();
			file.close();
			
			File oldf=new File(oldFileName);
			if(oldf.delete()){
				System.out.println(oldf+" is removed successfully");
				newFile.renameTo(oldf);
				newFile=oldf;
			}else{
				System.out.println(oldf+" is not removed");
				labFileName.setText(newFile.getPath());
			}
			// Reloading builds a new model and matrix, so the edited model is dropped and the
			// table shows the rewritten archive.
			openArchive(newFile);
			splitter.setDividerLocation(0.25);
			
		}catch(FileNotFoundException ffe){
			JOptionPane.showMessageDialog(this,ffe.getMessage(),"FileNotFound - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		}catch(NullPointerException npe){
			JOptionPane.showMessageDialog(this,npe.getMessage(),"NullPointer - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		}catch(IllegalArgumentException iae){
			JOptionPane.showMessageDialog(this,iae.getMessage(),"IllegalArgument - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		}catch(ZipException ze){
			JOptionPane.showMessageDialog(this,ze.getMessage(),ze.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		}catch(IOException ioe){
			JOptionPane.showMessageDialog(this,ioe.getMessage(),ioe.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
			for(int i=0;i<traceInfo.size();i++){
				System.out.println(traceInfo.elementAt(i));
			}
		}

		
	}
   /**
    * Open Archive file into TableModel and JTree and ...
    */
    private void openArchive(File fname) {
	   
	   // Cleared first, so the manifest found below is the only one recorded for this archive.
	   this.mancontents=null;
	   labFileName.setText(fname.getPath());

	   pathArray=new FilesVector();
	   dirArray=new Vector();
	   // Sizes are reported as Long so the table renders them as numbers. Only name and folder are
	   // editable, and edits to them are turned into entry renames by the listener below.
	   tableData=new DefaultTableModel(columnTitles,0) {
			public Class getColumnClass(int col){
				switch(col){
					case 0:
					case 4:
						return String.class;
					
					case 1:
					case 2:
						return Long.class;

					default:
					   return String.class;
				}
			}

			public boolean isCellEditable(int row,int col){
				switch(col){
					case 0:
					case 4:
						return true;
					
					case 1:
					case 2:
					case 3:		
						return false;
					
					default:
						return false;
				}
			}
		};

		tableData.addTableModelListener(new TableModelListener(){
			
			// Acts only on single-cell edits in column 0 or 4, where the new value differs from
			// the matrix snapshot. Row insertions and structure changes carry column -1 and fall
			// through the switch.
			public void tableChanged(TableModelEvent tme){
				int col=tme.getColumn();
				int start=tme.getFirstRow();
				int end=tme.getLastRow();
				TableModel model=(TableModel)tme.getSource();
				String str=null;
				for(int i=start;i<=end;i++){
					switch(col){
						case 0:
							str=(String)model.getValueAt(i,col);
							System.out.println(matrix[i][0]+"->"+str);
							if(!str.equals(matrix[i][0])){
								renameEntry(i);
							}
							break;
							
						case 4:
							str=(String)model.getValueAt(i,col);
							System.out.println(matrix[i][1]+"->"+str);
							if(!str.equals(matrix[i][1])){
								renameEntry(i);
							}
							break;
					}
						 
				}

			}
		});

		contentsList.setModel(tableData);
			
        try{
			ZipFile file=new ZipFile(fname);
			Enumeration e=file.entries();
			   
			// Default short date-and-time format of the default locale, used for the date column.
			DateFormat df=DateFormat.getInstance();
			   
			while(e.hasMoreElements()){
				ZipEntry entry=(ZipEntry)e.nextElement();
				// Directory entries are only logged; tree folders come from the paths of file
				// entries.
				if(entry.isDirectory()){
					System.out.println("dir:"+entry.getName());
				}else{
					String fn=entry.getName();
					String name=null;
					
					// Only the first manifest entry is read, with a single read of at most 2048
					// chars; a read error leaves mancontents null.
					if(mancontents==null && maniEntry.equals(fn)){
						InputStreamReader isr=new InputStreamReader(file.getInputStream(entry));
						char[] bin=new char[2048];

						try{
							int len=isr.read(bin,0,bin.length);
							if(len>0){
								mancontents=new String(bin,0,len);
							}
						}catch(IOException ioe){
						}
					}

					// Splits at the last '/': "com/x/A.class" gives name "A.class" and folder
					// "com/x/", while "README" gives name "README" and folder "".
					pathArray.addElement(fn);
					int lastSlash=fn.lastIndexOf('/');
					if(lastSlash>=0){
						name=fn.substring(lastSlash+1,fn.length());
						fn=fn.substring(0,lastSlash+1);
					}else {
						name=fn;
						fn="";
					}

					// store path info in temp vector dirArray
					dirArray.addElement(fn);

					// ZipEntry reports -1 for a size the archive does not record, and that value
					// is shown as is.
					Long orgSize=new Long(entry.getSize());
					Long compSize=new Long(entry.getCompressedSize());
					   
					String time=df.format(new java.util.Date(entry.getTime()));

					// Column 1 ("Size") gets the compressed size and column 2 ("Org. Size") the
					// uncompressed size.
					tableData.addRow(new Object[]{name,compSize,orgSize,time,fn});
					   
				}
			
			}
			file.close();
			// tableVec and matrix are set only after every row is added, so both cover the whole
			// archive.
			this.tableVec=tableData.getDataVector();
			this.matrix=new String[tableVec.size()][2];
			for(int i=0;i<tableVec.size();i++){
				matrix[i][0]=(String)tableData.getValueAt(i,0);
				matrix[i][1]=(String)tableData.getValueAt(i,4);
			}
			
        }catch(FileNotFoundException ffe){
        	// On failure it returns before tableVec and matrix are refreshed and before the tree
        	// is rebuilt or the extract items are enabled.
        	JOptionPane.showMessageDialog(this,ffe.getMessage(),"FileNotFound - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
			return;
        }catch(NullPointerException npe){
        	JOptionPane.showMessageDialog(this,npe.getMessage(),"NullPointer - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
			return;
        }catch(IllegalArgumentException iae){
        	JOptionPane.showMessageDialog(this,iae.getMessage(),"IllegalArgument - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
			return;
        }catch(ZipException ze){
		   JOptionPane.showMessageDialog(this,ze.getMessage(),ze.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		   return;
	   }catch(IOException ioe){
		  JOptionPane.showMessageDialog(this,ioe.getMessage(),ioe.getClass().getName()+" - Fail to modify archive",JOptionPane.ERROR_MESSAGE);
		  return;
	   }
	   
	   // A new tree replaces the old one, so its resize and selection listeners must be attached
	   // again here.
	   DefaultMutableTreeNode root=new DefaultMutableTreeNode("./");
	   constructTree(root,pathArray);
	   scroller.remove(dirTree);
	   dirTree=new JTree(root);
	   dirTree.setFont(new Font("Default", Font.PLAIN,12));
	   dirTree.addComponentListener(new ComponentAdapter() {
		   public void componentResized(ComponentEvent evt) {
			   dirTreeComponentResized(evt);
		   }

	   });

	   dirTree.addTreeSelectionListener(new TreeSelectionListener() {
		   public void valueChanged(TreeSelectionEvent evt) {
			   dirTreeValueChanged(evt);
		   }
	   });

	   scroller.setViewportView(dirTree);
	   itemExtract.setEnabled(true);
	   itemExtractAll.setEnabled(true);
    }

    /**
     * Opens a ZIP or JAR chosen by the user and moves the split divider to a quarter of the width.
     */
    private void fileItemOpenActionPerformed(ActionEvent evt) {
        File[] files=showOpenDlg("Select Java Archives",JFileChooser.FILES_ONLY,false,new FileFilter[]{zipFilter,jarFilter},lastOpenDir);
       String filename=(files==null)?null:files[0].getName();

        if(filename==null) return;
        
        openArchive(files[0]);
		splitter.setDividerLocation(0.25);
    }

   /**
	* @param root tree root
	* @param fileList the path list
	*/
	private void constructTree(DefaultMutableTreeNode root,FilesVector fileList){

		// Last leaf user object found under the current folder; reset before each file name is
		// placed.
		Object em=null;
		
		int N=fileList.size();
		// Builds the tree from the entry names: each '/'-separated token except the last is a
		// folder node matched by its String user object, and the last token is a file name added
		// to the folder's one leaf node. "com/x/A.class", "com/x/B.class" and "README" give ./ >
		// com > x > [A.class, B.class] and ./ > [README]. StringTokenizer skips empty tokens, so a
		// leading or doubled '/' adds no empty folder.
		for(int i=0;i<N;i++){
			String entryName=(String)fileList.elementAt(i);
			StringTokenizer st=new StringTokenizer(entryName,"/");
			DefaultMutableTreeNode subroot=root;
			DefaultMutableTreeNode childroot=null;
			
			while(st.hasMoreTokens()){
				String dir=st.nextToken();
				boolean findMatch=false;
				if(st.hasMoreTokens()){
					int tot=subroot.getChildCount();
					for(int o=0;o<tot;o++){
						childroot=(DefaultMutableTreeNode)subroot.getChildAt(o);
						Object userObj= childroot.getUserObject();
						// Folder nodes are the ones holding a String; the leaf holding file names
						// is skipped here.
						if(userObj instanceof String && dir.equals(userObj)){
							findMatch=true;
							break;	
						}

					}
					if(!findMatch){
						childroot=new DefaultMutableTreeNode(dir);
						subroot.add(childroot);
					}
					subroot=childroot;
				}else {
					// is file 's name lets check same-name?
					em=null;
					int tot=subroot.getChildCount();
					for(int o=0;o<tot;o++){
						childroot=(DefaultMutableTreeNode)subroot.getChildAt(o);
						em=childroot.getUserObject();
						// Finds the folder's leaf, if there is one yet.
						if(em instanceof FilesVector)
							break;
						else 
							em=null;
					}
					FilesVector files=(em==null)?new FilesVector():((FilesVector)em);
					int len=files.size();
					findMatch=false;
					for(int e=0;e<len;e++){
						if(dir.equals(files.elementAt(e))){
							System.out.println("filename duplicate??");
							findMatch=true;
							break;
						}
					}
					// A repeated name in the same folder is not added twice; as the last token,
					// continue ends the loop for this entry.
					if(findMatch) continue;
					files.addElement(dir);

					// all file names of a folder share one leaf node
					if(em==null){
						childroot=new DefaultMutableTreeNode(files);
						subroot.add(childroot);
					}
				}
			}
		}

	}

    private void fileItemExitActionPerformed(ActionEvent evt) {
        exitForm(null);
    }

    /**
     * Quits the whole program; the event argument is not used, so the Exit item passes null.
     */
    final void exitForm(WindowEvent evt) {
        System.exit(0);
    }
	
	
   /**
	* Main entry of program
	*/   
    public static void main(String args[]) {
        // Builds and shows the window; main takes no arguments.
        new Jarman().show();
    }
	
	private void viewText(String pname,String fname){
		 // Reads the entry from the archive named in the label, so it always views the currently
		 // loaded file.
		 File inFile=new File(labFileName.getText());
		 try{
			 ZipFile zf=new ZipFile(inFile);
			 ZipEntry ze=zf.getEntry(pname);
			 char[] cbuf=new char[(int)ze.getSize()];
			 InputStreamReader inp=new InputStreamReader(zf.getInputStream(ze));
			 // read may return fewer chars than asked, and multibyte text decodes to fewer chars than
			 // its byte size, so only the chars read are shown.
			 int off=0,n;
			 while(off<cbuf.length && (n=inp.read(cbuf,off,cbuf.length-off))>0) off+=n;
			 textView.setTitle("View Text - "+fname);
			 Rectangle x=this.getBounds();
			 x.setSize(400,300);
			 textView.setBounds(x);
			 // Appends to the text area, which textViewWindowClosing emptied after the previous
			 // view.
			 textarea.append(new String(cbuf,0,off));
			 // textView is modal, so show() returns only after the dialog closes; the resize and
			 // the closes below run afterwards.
			 textView.show();
			 textScroller.setPreferredSize(textarea.getPreferredSize());
			 
			 inp.close();
			 zf.close();
		 }catch(IOException ioe){
			 JOptionPane.showMessageDialog(this,ioe.getLocalizedMessage(),"IOException",JOptionPane.ERROR_MESSAGE);
		 }

	}
	/**
	 * Sets the file's modification time by calling File.setLastModified(long) through reflection;
	 * a failed lookup or call is only printed.
	 */
	private void setLastModified(File f,long time){
		 Class[] classType=new Class[]{long.class};
		 Object[] args=new Object[]{new Long(time)};
		 Class fclass=f.getClass();
		 try{
			 Method method=fclass.getMethod("setLastModified",classType);
			 method.invoke(f,args);
		 }catch(NoSuchMethodException nsme){
			 System.out.println(nsme.toString());
		 }catch(IllegalAccessException iae){
			 System.out.println(iae.toString());
		 }catch(InvocationTargetException ite){
			 System.out.println(ite.toString());
		 }
	}

	/**
	 * Turns '/' into the platform separator in place. On Windows, "out/com/x/A.class" becomes
	 * "out\com\x\A.class"; the index trick is the same as in itemAddActionPerformed.
	 */
	private String editPath(StringBuffer sb){
		 String str=sb.toString();
		 if(File.separatorChar!='/'){
			 for(int i=0;i<sb.length();i++){
				 i=str.indexOf('/',i);
				 if(i<0) break;
				 sb.setCharAt(i,File.separatorChar);
			 }
		 }
		 return sb.toString();
	}
	
   /**
	* Once an Archive entry is selected, use this to extract out.
	* @param dirs entry paths inside the archive
	* @param names filenames
	* @param keepDirs extract with directory structure or not
	*/
   private void extract(String[] dirs,String[] names,boolean keepDirs){
	   
       // The first name is preselected; the chooser's folder decides where files go.
       JFileChooser saveFile=new JFileChooser(lastSaveDir);
	   saveFile.setDialogTitle("Extract files into ...");
	   saveFile.setFileSelectionMode(JFileChooser.FILES_ONLY);
	   saveFile.setSelectedFile(new File(names[0]));
	   if(saveFile.showSaveDialog(this)!=JFileChooser.APPROVE_OPTION) return;
	   // Files are written to the chooser's current folder. The typed filename is only checked for
	   // being there, and in flat mode each file keeps its entry name.
	   String path=saveFile.getCurrentDirectory().getPath();

	   File selected=saveFile.getSelectedFile();
	   String filename=(selected==null)?null:selected.getName();

       if(path!=null && filename!=null){
		   lastSaveDir=path;
		   // using 'filename' and 'path' which return from dlg

		   File inFile=new File(labFileName.getText());
		   try{
			   for(int i=0;i<dirs.length;i++){
					// The archive is reopened for each entry and closed before the file is
					// written.
					ZipFile inZip=new ZipFile(inFile);
					ZipEntry inEntry=inZip.getEntry(dirs[i]);
					// The buffer is sized from the entry's recorded size, and the loop reads until
					// it is full or the stream ends.
					byte[] buf=new byte[(int)inEntry.getSize()];
					InputStream is=inZip.getInputStream(inEntry);
					int off=0,n;
					while(off<buf.length && (n=is.read(buf,off,buf.length-off))>0){
						off+=n;
					}
					is.close();
					inZip.close();
					File outFile=null;

					if(keepDirs){
						// Target is lastSaveDir + entry path with exactly one separator between
						// them. "/home/u/out" and "com/x/A.class" give
						// "/home/u/out/com/x/A.class"; an entry starting with '/' loses the save
						// folder's trailing separator instead. path becomes the parent,
						// "/home/u/out/com/x", so that folder is created.
						StringBuffer sb=new StringBuffer(lastSaveDir);
						if(dirs[i].charAt(0)=='/'){
							if(sb.charAt(sb.length()-1)==File.separatorChar){
								sb.setLength(sb.length()-1);
							}
						}else{
							if(sb.charAt(sb.length()-1)!=File.separatorChar){
								sb.append(File.separatorChar);
							}
						}
						
						sb.append(dirs[i]);
						outFile=new File(editPath(sb));
						path=outFile.getParent();
						
					}else{
						// Flat mode: each file keeps its own name in the chosen folder.
						outFile=new File(path,names[i]);
					}
					
					// Stops the whole extraction with an IOException when an entry path such as
					// "../x" would resolve outside the save folder; files written before it stay.
					if(!isInsideDir(new File(lastSaveDir),outFile)){
						throw new IOException("Entry '"+dirs[i]+"' would be written outside of "+lastSaveDir);
					}

					File folder=new File(path);
					// A failed mkdirs only shows a message; the FileOutputStream below then fails
					// and the IOException handler ends the loop.
					if(!folder.exists()){
						if(!folder.mkdirs()){
							JOptionPane.showMessageDialog(this,"Can't create Path");
						}
					}

					FileOutputStream outs=new FileOutputStream(outFile);

					// Writes the whole buffer, whose length is the entry's recorded size.
					outs.write(buf);
					outs.close();
					
					// Gives the extracted file the entry's stored timestamp.
					setLastModified(outFile, inEntry.getTime());
			   }
		   }catch(IOException ziexp){
			   JOptionPane.showMessageDialog(this,ziexp.getLocalizedMessage(),ziexp.getClass().getName(),JOptionPane.ERROR_MESSAGE);
		   }
       }
   
   }
	
	/**
	 * Compares canonical paths, which resolve ".." and links, and appends a separator to the base
	 * so that "/out2/a" does not count as inside "/out".
	 */
	private boolean isInsideDir(File base,File f) throws IOException{
		String b=base.getCanonicalPath();
		String p=f.getCanonicalPath();
		if(!b.endsWith(File.separator)) b+=File.separator;
		return p.startsWith(b);
	}

	 /**
	  * File chooser filter that shows folders, so the user can still navigate, and files whose
	  * extension matches exactly, case included: "a.jar" passes and "a.JAR" does not.
	  */
	 static class ExtFilter extends FileFilter{
	 
		 private String ext="";
		 private String desc="All Files";
		private final Jarman owner;
	 
		 public ExtFilter(Jarman frame,String extName, String description){
			 owner=frame;
			 ext=extName;
			 desc=description;
		 }
	 
		 /**
		  * Text after the last '.': "a.tar.gz" gives "gz", and a name without a dot gives "".
		  */
		 private String getExtension(File uf){
			 String cfile=uf.getName();
			 int anchor=cfile.lastIndexOf('.');
			 if(anchor<0) return "";
			 return cfile.substring(anchor+1);
		 }
		 public boolean accept(File f){
			 String x=getExtension(f);
			 if(f.isDirectory()) return true;
			 else
			 if (ext.equals(x)) return true;
			 else
			 return false;
		 }
		 public String getDescription(){
			 return desc;
		 }
	 }
	
}
