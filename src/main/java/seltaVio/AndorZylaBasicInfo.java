package seltaVio;

/**
 * Mutable record of a camera's open flag, serial and filter name.
 */
public class AndorZylaBasicInfo {
	
	private  boolean open ;
	private  String serial ;
	private String filter;
	
	public AndorZylaBasicInfo(){
		
	}
	
	public void setOpenStatus(boolean isOpen){
		this.open= isOpen;
	}

	public boolean isOpen(){
		return (this.open);
	}
	public void setSerial(String serial){
		this.serial = serial;
	}
	
	/**
	 * The serial must have been set first, since the getter copies it into a new string.
	 */
	public String getSerial(){
		return new String(this.serial);
	}
	
	public void setFilter(String filter){
		this.filter = new String(filter);
	}
	
	/**
	 * Returns a fresh copy, so callers cannot share the stored string.
	 */
	public String getFilter(){
		return new String(this.filter);
	}
	
}
