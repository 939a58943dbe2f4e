package modules;

import esa.neliota.external.MultiLogger;
import esa.neliota.utilities.Formatter;
import esa.neliota.utilities.NeliotaSystem;

import java.util.ArrayList;

/**
 * Wraps the Formatter keyword operations so each outcome goes to the optional logger. Return codes
 * pass through unchanged, with 0 meaning success.
 */
public class FitsEditor extends Formatter{

	private String openFilename;
	private String message = "";
	private MultiLogger logger;
	
	private ArrayList<String[]> keywords = new ArrayList<>();
	private String[] activeKeyword;
	
	//variables for keyword data types
	public static final int TYPE_STRING=1000;
	public static final int TYPE_INTEGER=1001;
	public static final int TYPE_DOUBLE=1002;
	public static final int TYPE_LONG=1003;
	
	//############################################
	//private helper functions
	
	private void logMessage(String message) {
		// Without assignLogger, messages are dropped.
		if(logger != null) {
			logger.logMessage(message);			
		}
	}
	
	//sets the global logger separately from the constructor so this 
	//class can be used without parameters.
	public void assignLogger(MultiLogger logger) {
		this.logger = logger;
	}
	
	//Implement the overriden method to harness the logger
	@Override
	public int loadFitsFile(String filename){
		openFilename = new String(filename);
		int load = super.loadFitsFile(filename);
		if(load == 0){
			logMessage("Loaded file "+filename+" succesfully.");
		}else{
			logMessage("Could not load file "+filename+" : "+super.getMessage());
		}
		return load;
	}
	
	//############################################
	//harness the original functions in the superclass
	
	//implement method to reformat the keywords as strings

	public String[][] getAllHeaderKeywords(){
		//Request keywords from the superclass; the list is kept
		//as is, copying the references
		keywords = super.getAllKeys();
		
		logMessage(super.getMessage());
		
		int n = keywords.size();
		String[][] keys = new String[n][];

		for(int i=0; i<n; i++){
			String[] temp = keywords.get(i);
			keys[i] = new String[3];
			
			// HISTORY and END rows, matched ignoring case, get an empty value column; all other
			// rows copy all three columns.
			if(temp[0].compareToIgnoreCase("HISTORY")==0 || temp[0].compareToIgnoreCase("END")==0){
				keys[i][0]= new String(temp[0]);
				keys[i][1]="";
				keys[i][2]= new String(temp[2]);
			}else{
				keys[i][0]= new String(temp[0]);
				keys[i][1]= new String(temp[1]);
				keys[i][2]= new String(temp[2]);
			}	
			
		}
		
		return keys;
	}
	
	//wrap editKeyword to include message logging.
	public int editKey(String key, Object value){
		int edit = super.editKeyword(key, value);
		if(edit == 0){
			logMessage("Edited keyword value " + key + " = " + value);
		}else{
			logMessage("Could not edit keyword " + key + " : " + super.getMessage());
		}
		return edit;
	}
	
	@Override
	public int editComment(String key, String comment){
		
		int edit = super.editComment(key, comment);
		if(edit == 0){
			logMessage("Edited keyword comment " + key + " : " + comment);
		}else{
			logMessage("Could not edit keyword " + key + " : " + super.getMessage());
		}
		return edit;
	}	
	
	public int insertKey(String key, Object value, String comment){
		
		int edit = super.insertKeyword(key, value, comment);
		if(edit == 0){
			logMessage("Inserted keyword " + key + " = "+value+" : " + comment);
		}else{
			logMessage("Could not insert keyword " + key + " : " + super.getMessage());
		}
		return edit;
	}
	
	public int deleteKey(String key){
		
		int edit = super.deleteKeyword(key);
		if(edit == 0){
			logMessage("Deleted keyword " + key);
		}else{
			logMessage("Could not delete keyword " + key + " : " + super.getMessage());
		}
		return edit;
		
	}
	
	public int saveCloseFits(){
		//load the operator name and date
		String oper = KOS.getOperator();
		//edit file to have a comment with the operator name and date.
		String dt = NeliotaSystem.getCurrentDateTime().toStringFITS();
		String comment = "Edited by "+oper+" on "+dt;
		
		// The history line is added before the update so it goes out in the same save, e.g.
		// "Edited by <operator> on <date>". A failure here is only logged and does not stop the
		// save.
		addHistory(comment);
		//make call to save FITS
		
		int save = super.updateFitsFile();
		if(save == 0){
			logMessage("Saved FITS successfully to file "+openFilename);
		}else{
			logMessage("Could not save file "+openFilename+" : " + super.getMessage());
		}
		return save;
	}
	
	public String[] getKeyword(int i){
		if(keywords != null){
			if(keywords.size()>i){
				// The stored row itself becomes active, so the updates made in editActiveKeyword
				// also change the array held in keywords.
				activeKeyword = keywords.get(i);
				//return a copy
				String[] temp = new String[activeKeyword.length];
				for(int j=0; j<temp.length; j++)
					temp[j] = new String(activeKeyword[j]);
				return temp;
			}else{
				logMessage("Keyword index "+i+" out of bounds : "+keywords.size());
				// An out-of-range index or unloaded keywords both give an empty array, never null.
				return new String[0];
			}
		}
		logMessage("The keywords have not been loaded.");
		return new String[0];
	}
	
	public int editActiveKeyword(String value, String comment){
		if(activeKeyword == null){
			logMessage("No keyword has been loaded");
			return -1;
		}
		
		//if both value and comment are the same, no change
		//if only either is new, edit the correct one
		//if both are new, edit both, but with different function.
		
		//value is changed
		if(value.compareTo(activeKeyword[1])!=0){
			//check comment, if changed call different function
			//comment is changed
			if(comment.compareTo(activeKeyword[2])!=0){
				int edit = editKeyword(activeKeyword[0], value, comment);
				if(edit == 0){ //success so now update active keyword
					// The cached row changes only after a zero return, so a failed edit leaves it
					// as it was.
					activeKeyword[1]=value;
					activeKeyword[2]=comment;
				}
				return edit;
			}
			//only value is changed
			int edit = editKeyword(activeKeyword[0], value);
			if(edit == 0){ //success so now update active keyword
				activeKeyword[1]=value;
			}
			return edit;
			
		}else{ //value is same thus comment may be new
			
			//try with comment
			//comment is changed
			if(comment.compareTo(activeKeyword[2])!=0){
				int edit = editComment(activeKeyword[0], comment);
				if(edit == 0){ //success so now update active keyword
					activeKeyword[2]=comment;
				}
				return edit;
			}else{
				//no change;
				return 0;
			}
		}
	}
	
	public int deleteActiveKeyword(){
		if(activeKeyword == null){
			logMessage("No keyword has been loaded");
			return -1;
		}
		
		// The key is copied and the active row cleared before deleting, so the same row cannot be
		// edited afterwards even if the delete fails.
		String key = new String(activeKeyword[0]);
		activeKeyword = null;
		return deleteKey(key);
	}
	
	@Override
	public int addHistory(String comment){
		int add = super.addHistory(comment);
		if(add != 0){
			logMessage("Could not add HISTORY comment " + comment + " : " + super.getMessage());
		}else{
			logMessage("Inserted HISTORY comment " + comment);
		}
		return add;
	}
	
	public int closeFits(){
		clear();  //drops the loaded file with its unsaved changes
		logMessage("Closed file "+openFilename+" without saving.");
		return 0;
	}
	
	
	/**
	 * Needs at least three elements, e.g. {"EXPTIME","10","s"} gives "EXPTIME = 10 / s".
	 */
	public static String keyword2str(String[] str){
		return (str[0]+" = "+str[1]+" / "+str[2]);
	}
	
}
