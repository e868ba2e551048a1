/*
 * A menu entry for the main menu, holding its label, icon, header flag, an optional badge text and
 * an optional URL. The integer constants are the ids callers pass as the first constructor
 * argument, numbered 0 to 14. Each constructor forwards the id and the focus and click flags to
 * the parent class and fills the rest itself. The constructor chosen decides the badge state: the
 * one taking a badge string always shows the badge and is always clickable. The other two hide the
 * badge and use an empty badge text. Only the last constructor sets url; otherwise it stays null.
 */
package com.renvatro.android.smartpanicsNG.domain;

public class MainMenuOption extends Option {
	
	public static final int ALARMAS_INDEX 		= 0;
	public static final int MIS_CUENTAS_INDEX 	= 1;
	public static final int MIS_VIDEOS_INDEX 	= 2;
	public static final int CONFIGURACION_INDEX = 3;
	public static final int MI_GRUPO_INDEX 		= 4;
	public static final int CONTACTOS_INDEX 	= 5;
	public static final int MIS_MOVILES_INDEX 	= 6;
	public static final int MIS_MENSAJES_INDEX 	= 7;
	public static final int MIS_ALERTAS_INDEX	= 8;
	public static final int ESTOY_AQUI			= 9;
    public static final int ENCUESTAS			= 10;
    public static final int MIS_COMANDOS_INDEX = 11;
	public static final int REQUEST_SERVICE = 12;
	public static final int MI_ENTORNO_INDEX = 13;
    public static final int CHAT = 14;
	/**
	 * Label shown for the entry; replaceable later through setDescription.
	 */
	private String description;
	/**
	 * Marks the entry as a header rather than a normal option.
	 */
	private boolean header;

	private int iconResId;
    /**
     * Badge text; the constructors without a badge argument set it to the empty string rather than
     * null.
     */
    private String textbadge;
    /**
     * True only after the badge constructor or an explicit setShowBadge(true).
     */
    private boolean showBadge;
    /**
     * Stays null unless the URL constructor is used.
     */
    private String url = null;


	public MainMenuOption(int id, String description, int iconResId, boolean header, boolean focusable, String textbadge) {
		// Clickable is hard-coded to true here, unlike the other two constructors, which take it
		// as a parameter.
		super(id, focusable, true);
		this.description = description;
		this.header = header;
		this.iconResId = iconResId;
		this.textbadge = textbadge;
	    showBadge = true;
	}


	/**
	 * Plain entry without a badge: textbadge is "" and showBadge is false.
	 */
	public MainMenuOption(int id, String description, int iconResId, boolean header, boolean focusable, boolean clickable) {
		super(id, focusable, clickable);
		this.description = description;
		this.header = header;
		this.iconResId = iconResId;
		textbadge = "";
		showBadge = false;
	}

	/**
	 * Same as the plain constructor but also keeps a URL, which getUrl returns.
	 */
	public MainMenuOption(int id, String description, int iconResId, boolean header, boolean focusable, boolean clickable, String url) {
		super(id, focusable, clickable);
		this.description = description;
		this.header = header;
		this.iconResId = iconResId;
		textbadge = "";
		showBadge = false;
		this.url=url;
	}



    public String getDescription() {
		return description;
	}

	public boolean isHeader() {
		return header;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}
	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int resId) {
		this.iconResId = resId;
	}

	public String getTextbadge() {
		return textbadge;
	}

	public void setTextbadge(String textbadge) {
		this.textbadge = textbadge;
	}

	public boolean isShowBadge() {
		return showBadge;
	}

	public void setShowBadge(boolean showBadge) {
		this.showBadge = showBadge;
	}

    public String getUrl(){return  url;}
}
