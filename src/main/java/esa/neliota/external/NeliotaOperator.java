/*
 * Holds an operator's name, surname and mail address as new String copies, with empty strings for
 * omitted parts, and joins them into one display name.
 */
package esa.neliota.external;

public class NeliotaOperator
{
	private String name, surname, mailAddress;
	
	public NeliotaOperator(String name)
	{
		this.name = new String(name);
		surname = "";
		mailAddress = "";
	}
	
	public NeliotaOperator(String name, String surname)
	{
		this.name = new String(name);
		this.surname = new String(surname);
		mailAddress = "";
	}
	
	public NeliotaOperator(String name, String surname, String mail)
	{
		this.name = new String(name);
		this.surname = new String(surname);
		mailAddress = new String(mail);
	}	
	
	/**
	 * For "Jo", "Doe", "j@x" the result is "Jo Doe (j@x)". An empty mail address drops the
	 * parenthesis, and the one-argument constructor yields the name followed by a trailing space.
	 */
	public String getFullName()
	{
		String fullName = new String(name) + " " + surname;
		if(mailAddress != null && mailAddress.length() > 0)
		{
			fullName += " (" + mailAddress + ")";
		}
		return fullName;
	}
	
	public void setMailAddress(String password)
	{
		mailAddress = new String(password);
	}
}
