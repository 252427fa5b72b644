/*
 * Relative path constants for the service routes, grouped by resource. They must be compile-time
 * constants because ApiService uses them inside annotations, which accept nothing else.
 */
package mobile.zkliveface.api;

public class Endpoints {
	//-- images --//
	public static final String FACE_DETECTION = "faces/detection";
	public static final String FACE_VERIFICATION = "faces/verification";
	public static final String FACE_IDENTIFICATION = "faces/identification";
	
	//-- people --//
	public static final String PEOPLE_CREATE = "people/create";
	public static final String PEOPLE_DELETE = "people/delete";
	public static final String PEOPLE_ADD_FACE = "people/add_face";
	public static final String PEOPLE_EMPTY = "people/empty";
	public static final String PEOPLE_REMOVE_FACE = "people/remove_face";
	
	//-- groups --//
	public static final String GROUPS_CREATE = "groups/create";
	public static final String GROUPS_DELETE = "groups/delete";
	public static final String GROUPS_ADD_PERSON = "groups/add_person";
	public static final String GROUPS_EMPTY = "groups/empty";
	public static final String GROUPS_REMOVE_PERSON = "groups/remove_person";
	
	public static final String GET_AUTHORIZED = "get_authorized";
	
	/**
	 * Also serves as the prefix for the latests/hand_create route that ApiService builds.
	 */
	public static final String LATESTS = "latests";
}
