/*
 * Runs Main.main end to end: copies examples/counter into the fixed folder it reads, captures
 * everything printed to System.out, then deletes the folder and checks the printed model and
 * script text.
 */
package sk.torvevel.bkpi.main;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.Test;

public class MainTest {

	@Test
	public void parsesTheFixedProjectAndRunsThePythonScript() throws Exception {
		Path target = new File("/home/user/AB/bprj/letisko").toPath();
		// Skipped rather than run if the folder already exists, because the test deletes it
		// afterwards.
		Assume.assumeFalse("a project already stands at " + target, Files.exists(target));
		Files.createDirectories(target);
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try (Stream<Path> files = Files.list(new File("../examples/counter").toPath())) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, target.resolve(f.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
			// An autoflushing stream, so all output is in the buffer when main returns.
			System.setOut(new PrintStream(buffer, true));
			Main.main(new String[0]);
		} finally {
			// Standard output is restored before the folder is deleted, even if main throws.
			System.setOut(out);
			delete(target);
		}
		String printed = buffer.toString();
		assertTrue(printed, printed.contains("parameters: [5]"));
		assertTrue(printed, printed.contains("\t\tpython"));
		assertTrue(printed, printed.contains("machine Tally"));
		assertTrue(printed, printed.contains("operation classify(nn) -> (code)"));
	}

	private static void delete(Path dir) throws IOException {
		try (Stream<Path> files = Files.walk(dir)) {
			// Paths are sorted in reverse so every file comes before its directory, leaving
			// directories empty when they are deleted.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}
}
