package sk.torvevel.bkpi.extensions;

/**
 * Permission entry for one class name, or for "#ALL". A value of 0 means all allowed; other values
 * are a sum of Code 1, Comment 10 and Report 100.
 */
public class ClassAccessPolicy {
	private String className;
	private Integer classAccessPolicy;
	
	// Default constructor. A class with no access restrictions. "#ALL"
	public ClassAccessPolicy() {
		this.className = "#ALL";
		this.classAccessPolicy = 0;
	}

	// Policy applied to all classes. "#ALL"
	public ClassAccessPolicy(Integer classAccessPolicy) {
		this.className = "#ALL";
		this.classAccessPolicy = classAccessPolicy;
	}
	
	public ClassAccessPolicy(String className, Integer classAccessPolicy) {
		this.className = className;
		this.classAccessPolicy = classAccessPolicy;
	}
	
	public String getClassName() {
		return className;
	}

	public Integer getClassAccessPolicy() {
		return classAccessPolicy;
	}
}
