/*
 * Holds the scaling switches and thumbnail heights and widths for five product pictures. reset
 * fills every field from the product settings loaded through the persister's product session.
 * populate then overwrites fields from request parameters, and validate rejects any negative size
 * with a single form-level message. Size text that cannot be parsed is stored as -1, so validate
 * also catches it. A size parameter that is absent from the request leaves its field unchanged, so
 * whatever reset or an earlier populate stored stays in place.
 */
package jalnotia.workspace.product.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductSettings;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

/**
 * {@link Form} for the scaling and thumbnail size settings of the five product pictures.
 *
 */
public class ProductPictureSettingsForm extends Form {
    /**
     * Request parameter names read by populate. Checkbox names come first, then the height fields
     * and the width fields, each numbered 1 to 5 per picture. Renaming one breaks the link to the
     * matching input, and populate then treats that input as absent.
     */
    private static final String PARAM_USE_SCALING_PICTURE1 = "useScalingPicture1";
    private static final String PARAM_USE_SCALING_PICTURE2 = "useScalingPicture2";
    private static final String PARAM_USE_SCALING_PICTURE3 = "useScalingPicture3";
    private static final String PARAM_USE_SCALING_PICTURE4 = "useScalingPicture4";
    private static final String PARAM_USE_SCALING_PICTURE5 = "useScalingPicture5";
    private static final String PARAM_HEIGHT_PICTURE1 = "heightPicture1";
    private static final String PARAM_HEIGHT_PICTURE2 = "heightPicture2";
    private static final String PARAM_HEIGHT_PICTURE3 = "heightPicture3";
    private static final String PARAM_HEIGHT_PICTURE4 = "heightPicture4";
    private static final String PARAM_HEIGHT_PICTURE5 = "heightPicture5";
    private static final String PARAM_WIDTH_PICTURE1 = "widthPicture1";
    private static final String PARAM_WIDTH_PICTURE2 = "widthPicture2";
    private static final String PARAM_WIDTH_PICTURE3 = "widthPicture3";
    private static final String PARAM_WIDTH_PICTURE4 = "widthPicture4";
    private static final String PARAM_WIDTH_PICTURE5 = "widthPicture5";

    /**
     * Per-picture scaling flags, set by reset from stored settings and by populate from checkbox
     * parameters.
     */
    private boolean useScalingPicture1;
    private boolean useScalingPicture2;
    private boolean useScalingPicture3;
    private boolean useScalingPicture4;
    private boolean useScalingPicture5;
    /**
     * Thumbnail sizes for each picture. 0 stands for an empty field and -1 for text that could not
     * be parsed. Any other negative value comes from a negative number the user typed.
     */
    private int thumbnailHeightPicture1;
    private int thumbnailWidthPicture1;
    private int thumbnailHeightPicture2;
    private int thumbnailWidthPicture2;
    private int thumbnailHeightPicture3;
    private int thumbnailWidthPicture3;
    private int thumbnailHeightPicture4;
    private int thumbnailWidthPicture4;
    private int thumbnailHeightPicture5;
    private int thumbnailWidthPicture5;

    /**
     * Reads fifteen independent parameters in three groups of five: scaling flags, then heights,
     * then widths. Each picture is handled the same way, so a change to one block usually has to
     * be repeated in the other fourteen.
     */
    @Override
    public void populate(HttpServletRequest request) {
        // Checkbox rule: a missing parameter sets false and the value "on" sets true. Any other
        // present value, for example "yes", leaves the flag as it was, so the outcome then depends
        // on what reset or an earlier populate stored.
        if (request.getParameter(PARAM_USE_SCALING_PICTURE1) != null) {
            if (request.getParameter(PARAM_USE_SCALING_PICTURE1).equals("on")) {
                setUseScalingPicture1(true);
            }
        } else {
            setUseScalingPicture1(false);
        }
        if (request.getParameter(PARAM_USE_SCALING_PICTURE2) != null) {
            if (request.getParameter(PARAM_USE_SCALING_PICTURE2).equals("on")) {
                setUseScalingPicture2(true);
            }
        } else {
            setUseScalingPicture2(false);
        }
        if (request.getParameter(PARAM_USE_SCALING_PICTURE3) != null) {
            if (request.getParameter(PARAM_USE_SCALING_PICTURE3).equals("on")) {
                setUseScalingPicture3(true);
            }
        } else {
            setUseScalingPicture3(false);
        }
        if (request.getParameter(PARAM_USE_SCALING_PICTURE4) != null) {
            if (request.getParameter(PARAM_USE_SCALING_PICTURE4).equals("on")) {
                setUseScalingPicture4(true);
            }
        } else {
            setUseScalingPicture4(false);
        }
        if (request.getParameter(PARAM_USE_SCALING_PICTURE5) != null) {
            if (request.getParameter(PARAM_USE_SCALING_PICTURE5).equals("on")) {
                setUseScalingPicture5(true);
            }
        } else {
            setUseScalingPicture5(false);
        }

        // Size rule, the same for all ten size parameters: absent leaves the field unchanged, and
        // blank or spaces only gives 0. Otherwise all space characters are removed and the rest is
        // parsed as an int. Example: " 1 20 " becomes "120" and is stored as 120, while "-5" is
        // stored as -5 and later rejected by validate.
        if (request.getParameter(PARAM_HEIGHT_PICTURE1) != null) {
            if (request.getParameter(PARAM_HEIGHT_PICTURE1).trim().length() == 0) {
                setThumbnailHeightPicture1(0);
            } else {
                // Starts at -1 so that a failed parse stores a negative value, which validate
                // reports. For example, "12px", a tab inside the text (only spaces are removed),
                // or a number above Integer.MAX_VALUE all throw NumberFormatException and leave
                // -1.
                int picture1Height = -1;
                try {
                    picture1Height = Integer.parseInt(request.getParameter(PARAM_HEIGHT_PICTURE1).replace(" ", ""));
                } catch (NumberFormatException nfe) {
                }
                // Stores the parsed number or the -1 marker. Both paths of this branch store a
                // value, unlike the absent-parameter path.
                setThumbnailHeightPicture1(picture1Height);
            }
        }
        if (request.getParameter(PARAM_HEIGHT_PICTURE2) != null) {
            if (request.getParameter(PARAM_HEIGHT_PICTURE2).trim().length() == 0) {
                setThumbnailHeightPicture2(0);
            } else {
                int picture2Height = -1;
                try {
                    picture2Height = Integer.parseInt(request.getParameter(PARAM_HEIGHT_PICTURE2).replace(" ", ""));
                } catch (NumberFormatException nfe) {
                }
                setThumbnailHeightPicture2(picture2Height);
            }
        }
        if (request.getParameter(PARAM_HEIGHT_PICTURE3) != null) {
            if (request.getParameter(PARAM_HEIGHT_PICTURE3).trim().length() == 0) {
                setThumbnailHeightPicture3(0);
            } else {
                int picture3Height = -1;
                try {
                    picture3Height = Integer.parseInt(request.getParameter(PARAM_HEIGHT_PICTURE3).replace(" ", ""));
                } catch (NumberFormatException nfe) {
                }
                setThumbnailHeightPicture3(picture3Height);
            }
        }
        if (request.getParameter(PARAM_HEIGHT_PICTURE4) != null) {
            if (request.getParameter(PARAM_HEIGHT_PICTURE4).trim().length() == 0) {
                setThumbnailHeightPicture4(0);
            } else {
                int picture4Height = -1;
                try {
                    picture4Height = Integer.parseInt(request.getParameter(PARAM_HEIGHT_PICTURE4).replace(" ", ""));
                } catch (NumberFormatException nfe) {
                }
                setThumbnailHeightPicture4(picture4Height);
            }
        }
        if (request.getParameter(PARAM_HEIGHT_PICTURE5) != null) {
            if (request.getParameter(PARAM_HEIGHT_PICTURE5).trim().length() == 0) {
                setThumbnailHeightPicture5(0);
            } else {
                int picture5Height = -1;
                try {
                    picture5Height = Integer.parseInt(request.getParameter(PARAM_HEIGHT_PICTURE5).replace(" ", ""));
                } catch (NumberFormatException nfe) {
                }
                setThumbnailHeightPicture5(picture5Height);
            }
        }
        
        // Widths follow exactly the height rules above: absent leaves the field unchanged, blank
        // gives 0, and unparseable text gives -1.
        if (request.getParameter(PARAM_WIDTH_PICTURE1) != null) {
            if (request.getParameter(PARAM_WIDTH_PICTURE1).trim().length() == 0) {
                setThumbnailWidthPicture1(0);
            } else {
                // Same -1 marker as for heights, so a bad width also fails validate.
                int picture1Width = -1;
                try {
                    picture1Width = Integer.parseInt(request.getParameter(PARAM_WIDTH_PICTURE1).replace(" ", ""));
                } catch (NumberFormatException nfe) {
                }
                setThumbnailWidthPicture1(picture1Width);
            }
        }
        if (request.getParameter(PARAM_WIDTH_PICTURE2) != null) {
            if (request.getParameter(PARAM_WIDTH_PICTURE2).trim().length() == 0) {
                setThumbnailWidthPicture2(0);
            } else {
                int picture2Width = -1;
                try {
                    picture2Width = Integer.parseInt(request.getParameter(PARAM_WIDTH_PICTURE2).replace(" ", ""));
                } catch (NumberFormatException nfe) {
                }
                setThumbnailWidthPicture2(picture2Width);
            }
        }
        if (request.getParameter(PARAM_WIDTH_PICTURE3) != null) {
            if (request.getParameter(PARAM_WIDTH_PICTURE3).trim().length() == 0) {
                setThumbnailWidthPicture3(0);
            } else {
                int picture3Width = -1;
                try {
                    picture3Width = Integer.parseInt(request.getParameter(PARAM_WIDTH_PICTURE3).replace(" ", ""));
                } catch (NumberFormatException nfe) {
                }
                setThumbnailWidthPicture3(picture3Width);
            }
        }
        if (request.getParameter(PARAM_WIDTH_PICTURE4) != null) {
            if (request.getParameter(PARAM_WIDTH_PICTURE4).trim().length() == 0) {
                setThumbnailWidthPicture4(0);
            } else {
                int picture4Width = -1;
                try {
                    picture4Width = Integer.parseInt(request.getParameter(PARAM_WIDTH_PICTURE4).replace(" ", ""));
                } catch (NumberFormatException nfe) {
                }
                setThumbnailWidthPicture4(picture4Width);
            }
        }
        if (request.getParameter(PARAM_WIDTH_PICTURE5) != null) {
            if (request.getParameter(PARAM_WIDTH_PICTURE5).trim().length() == 0) {
                setThumbnailWidthPicture5(0);
            } else {
                int picture5Width = -1;
                try {
                    picture5Width = Integer.parseInt(request.getParameter(PARAM_WIDTH_PICTURE5).replace(" ", ""));
                } catch (NumberFormatException nfe) {
                }
                setThumbnailWidthPicture5(picture5Width);
            }
        }

    }

    /**
     * Replaces all fifteen fields with the stored product settings, discarding anything populate
     * set before. It depends on ManagerFactoryLocator already holding a manager factory whose
     * persister can supply a product session, and on loadSettings returning a settings object,
     * because every getter is called on it.
     */
    @Override
    public void reset(HttpServletRequest request) {
        ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
        ProductSettings settings = pSession.loadSettings();
        setUseScalingPicture1(settings.isUseScalingPicture1());
        setUseScalingPicture2(settings.isUseScalingPicture2());
        setUseScalingPicture3(settings.isUseScalingPicture3());
        setUseScalingPicture4(settings.isUseScalingPicture4());
        setUseScalingPicture5(settings.isUseScalingPicture5());
        setThumbnailHeightPicture1(settings.getThumbnailHeightPicture1());
        setThumbnailHeightPicture2(settings.getThumbnailHeightPicture2());
        setThumbnailHeightPicture3(settings.getThumbnailHeightPicture3());
        setThumbnailHeightPicture4(settings.getThumbnailHeightPicture4());
        setThumbnailHeightPicture5(settings.getThumbnailHeightPicture5());
        setThumbnailWidthPicture1(settings.getThumbnailWidthPicture1());
        setThumbnailWidthPicture2(settings.getThumbnailWidthPicture2());
        setThumbnailWidthPicture3(settings.getThumbnailWidthPicture3());
        setThumbnailWidthPicture4(settings.getThumbnailWidthPicture4());
        setThumbnailWidthPicture5(settings.getThumbnailWidthPicture5());
    }

    /**
     * Only checks that no size is below zero, so 0 (an empty field) and any large value pass. The
     * scaling flags are never checked.
     */
    @Override
    public FormErrors validate() {
    	FormErrors errors = new FormErrors();

    	// All ten sizes are tested in one condition, so any number of bad fields adds the same
    	// single form-level error. The message is not attached to a particular field. Example:
    	// height 1 = -1 and width 3 = -7 still give one rejection.
    	if (getThumbnailHeightPicture1() < 0 || 
    		getThumbnailHeightPicture2() < 0 ||
    		getThumbnailHeightPicture3() < 0 ||
    		getThumbnailHeightPicture4() < 0 ||
    		getThumbnailHeightPicture5() < 0 ||
    		
    		getThumbnailWidthPicture1() < 0 || 
    		getThumbnailWidthPicture2() < 0 ||
    		getThumbnailWidthPicture3() < 0 ||
    		getThumbnailWidthPicture4() < 0 ||
    		getThumbnailWidthPicture5() < 0
    		) {
    		errors.reject(new Message("label.thumbnail_fields_positive_numbers_or_empty"));
    	}
    	return errors;
    }

	/**
	 * Public getters expose the current values to readers of the form. The matching setters are
	 * private, so within this class only populate and reset change the state.
	 */
	public int getThumbnailHeightPicture1() {
		return thumbnailHeightPicture1;
	}

	/**
	 * Stores the value as given with no range check. Negative values are caught only when validate
	 * runs.
	 */
	private void setThumbnailHeightPicture1(int thumbnailHeightPicture1) {
		this.thumbnailHeightPicture1 = thumbnailHeightPicture1;
	}

	public int getThumbnailHeightPicture2() {
		return thumbnailHeightPicture2;
	}

	private void setThumbnailHeightPicture2(int thumbnailHeightPicture2) {
		this.thumbnailHeightPicture2 = thumbnailHeightPicture2;
	}

	public int getThumbnailHeightPicture3() {
		return thumbnailHeightPicture3;
	}

	private void setThumbnailHeightPicture3(int thumbnailHeightPicture3) {
		this.thumbnailHeightPicture3 = thumbnailHeightPicture3;
	}

	public int getThumbnailHeightPicture4() {
		return thumbnailHeightPicture4;
	}

	private void setThumbnailHeightPicture4(int thumbnailHeightPicture4) {
		this.thumbnailHeightPicture4 = thumbnailHeightPicture4;
	}

	public int getThumbnailHeightPicture5() {
		return thumbnailHeightPicture5;
	}

	private void setThumbnailHeightPicture5(int thumbnailHeightPicture5) {
		this.thumbnailHeightPicture5 = thumbnailHeightPicture5;
	}

	/**
	 * Width getters return 0 for an empty field and -1 for unparseable input, until reset loads
	 * stored settings again.
	 */
	public int getThumbnailWidthPicture1() {
		return thumbnailWidthPicture1;
	}

	private void setThumbnailWidthPicture1(int thumbnailWidthPicture1) {
		this.thumbnailWidthPicture1 = thumbnailWidthPicture1;
	}

	public int getThumbnailWidthPicture2() {
		return thumbnailWidthPicture2;
	}

	private void setThumbnailWidthPicture2(int thumbnailWidthPicture2) {
		this.thumbnailWidthPicture2 = thumbnailWidthPicture2;
	}

	public int getThumbnailWidthPicture3() {
		return thumbnailWidthPicture3;
	}

	private void setThumbnailWidthPicture3(int thumbnailWidthPicture3) {
		this.thumbnailWidthPicture3 = thumbnailWidthPicture3;
	}

	public int getThumbnailWidthPicture4() {
		return thumbnailWidthPicture4;
	}

	private void setThumbnailWidthPicture4(int thumbnailWidthPicture4) {
		this.thumbnailWidthPicture4 = thumbnailWidthPicture4;
	}

	public int getThumbnailWidthPicture5() {
		return thumbnailWidthPicture5;
	}

	private void setThumbnailWidthPicture5(int thumbnailWidthPicture5) {
		this.thumbnailWidthPicture5 = thumbnailWidthPicture5;
	}

	/**
	 * Scaling flag getters reflect either the stored settings after reset or the checkbox state
	 * after populate, subject to the "on" rule described there.
	 */
	public boolean isUseScalingPicture1() {
		return useScalingPicture1;
	}

	private void setUseScalingPicture1(boolean useScalingPicture1) {
		this.useScalingPicture1 = useScalingPicture1;
	}

	public boolean isUseScalingPicture2() {
		return useScalingPicture2;
	}

	private void setUseScalingPicture2(boolean useScalingPicture2) {
		this.useScalingPicture2 = useScalingPicture2;
	}

	public boolean isUseScalingPicture3() {
		return useScalingPicture3;
	}

	private void setUseScalingPicture3(boolean useScalingPicture3) {
		this.useScalingPicture3 = useScalingPicture3;
	}

	public boolean isUseScalingPicture4() {
		return useScalingPicture4;
	}

	private void setUseScalingPicture4(boolean useScalingPicture4) {
		this.useScalingPicture4 = useScalingPicture4;
	}

	public boolean isUseScalingPicture5() {
		return useScalingPicture5;
	}

	/**
	 * Last private setter. Like the others it is called only from populate and reset in this
	 * class.
	 */
	private void setUseScalingPicture5(boolean useScalingPicture5) {
		this.useScalingPicture5 = useScalingPicture5;
	}


}
