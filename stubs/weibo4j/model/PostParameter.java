package weibo4j.model;

/*
 * Stand-in for the weibo4j client library (not served by any registry): one name/value pair of a
 * form post, as used by HttpPostRequest.
 */
public class PostParameter {
	private final String name;
	private final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
