package dev.sellario.craftwallet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import standin.launch.Launcher;

/**
 * Runs the stand-in host as the README starts it, fed one command a line, and returns what it printed.
 */
final class HostSession {
	static String client(Path gameDir, String... commands) throws Exception {
		return run(false, gameDir, commands);
	}

	static String server(Path gameDir, String... commands) throws Exception {
		return run(true, gameDir, commands);
	}

	private static String run(boolean server, Path gameDir, String... commands) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] in = String.join("\n", commands).getBytes(StandardCharsets.UTF_8);
		Launcher.run(server, gameDir, new ByteArrayInputStream(in), new PrintStream(out, true, StandardCharsets.UTF_8));
		return out.toString(StandardCharsets.UTF_8);
	}

	/** The part of the output after the last echo of the command. */
	static String after(String output, String command) {
		return output.substring(output.lastIndexOf("> " + command) + command.length() + 2);
	}
}
