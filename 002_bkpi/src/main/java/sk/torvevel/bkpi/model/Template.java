/*
 * Debug helper that walks the fields declared directly on an object's runtime class. It prints
 * each field's type and any field value that is a Predicate, then returns the object unchanged.
 */
package sk.torvevel.bkpi.model;

import java.lang.reflect.Field;

import sk.torvevel.bkpi.model.predicate.Predicate;

public class Template {

	//just exercise
	public static <T> T instance(T object){

		System.out.println("fields of " + object + " : " + object.getClass().getDeclaredFields());
		System.out.println(object.getClass().getDeclaredFields().length);
		for(Field f : object.getClass().getDeclaredFields()){
			System.out.println("field: " + f.getType() );
			f.setAccessible(true);
			try {
				// getDeclaredFields leaves out inherited fields, and access failures are
				// swallowed, so one unreadable field does not stop the loop.
				Object o = f.get(object);
				if(Predicate.class.isInstance(o)){
					System.out.println(o);
				}
			} catch (Exception e) {
				//catch IllegalArgumentException,IllegalAccessException
			}
		}
		
		
		
		System.out.println("___________");
		
		return object;
		
	}
	
}//end Template
