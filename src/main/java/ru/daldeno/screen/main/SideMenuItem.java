/*
 * Plain data holder for one side-menu row. Its id selects the badge style and tap destination in
 * SideMenuAdapter, and count is the badge number, which stays 0 with the constructors that don't
 * take it.
 */
package ru.daldeno.screen.main;

public class SideMenuItem {
	
	public int count;	
	public String title;
	public String description;
	public int id;
	public boolean isQuest;
		
	public SideMenuItem(String _title, String _description, int _id) {
		title = _title;
		description = _description;
		isQuest = false;
		id = _id;
	}
	
	public SideMenuItem(String _title, String _description, boolean _isQuest, int _id) {
		title = _title;
		description = _description;
		isQuest = _isQuest;
		id = _id;
	}
	
	public SideMenuItem(String _title, String _description, int _id, int _count) {
		title = _title;
		description = _description;
		isQuest = false;
		id = _id;
		count = _count;
	}
}
