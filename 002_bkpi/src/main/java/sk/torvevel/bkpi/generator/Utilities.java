/*
 * Small static string and list helpers shared by the generators, plus a formatter that joins items
 * as they are added.
 */
package sk.torvevel.bkpi.generator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Utilities {

	/**
	 * isInstance guards the unchecked cast; source order is kept and subclass instances are
	 * included.
	 */
	public static <T, E> List<E> filter(List<T> collection, Class<E> clazz) {
		List<E> filtered = new ArrayList<E>();
		for (T element : collection) {
			if (clazz.isInstance(element)) {
				filtered.add((E) element);
			}
		}
		return filtered;
	}

	/**
	 * repeat("[]", 3) gives "[][][]"; zero or a negative count gives an empty string.
	 */
	public static String repeat(String s, int i) {
		StringBuilder sb = new StringBuilder();
		for (int x = 0; x < i; x++) {
			sb.append(s);
		}
		return sb.toString();
	}

	public static String listOfStrings(List<String> indexes) {
		StringBuilder sb = new StringBuilder();
		Iterator<String> i = indexes.iterator();
		while (i.hasNext()) {
			// The separator is appended only when another item follows, so [a, b, c] gives "a, b,
			// c" and an empty list gives "".
			sb.append(String.format("%s%s", i.next(), i.hasNext() ? ", " : ""));
		}

		return sb.toString();
	}

	public static class ListFormatter {
		private StringBuilder oneString = new StringBuilder();
		private String separator = ", ";
		private int itemsCount = 0;

		public ListFormatter() {
		}

		/*
		 * separator is used to separate list items
		 */
		public ListFormatter(String separator) {
			this.separator = separator;
		}

		public void addItem(String item) {
			// The separator goes before every item except the first, so adding x and then y gives
			// "x, y".
			if (itemsCount > 0) {
				oneString.append(separator);
			}
			oneString.append(item);
			itemsCount++;
		}

		public int itemsCount() {
			return itemsCount;
		}

		public String text() {
			return oneString.toString();
		}
	};

}
