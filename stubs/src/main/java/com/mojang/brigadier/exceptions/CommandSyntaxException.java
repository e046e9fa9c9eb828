// Stand-in for Brigadier's CommandSyntaxException: a command line that cannot be parsed or run, with its message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public static final BuiltInExceptionProvider BUILT_IN_EXCEPTIONS = new BuiltInExceptionProvider();

    public CommandSyntaxException(String message) {
        super(message);
    }

    /** The stock errors the dispatcher and reader raise. */
    public static class BuiltInExceptionProvider {
        private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType("Unknown or incomplete command");
        private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType("Incorrect argument for command");
        private static final SimpleCommandExceptionType EXPECTED_DOUBLE = new SimpleCommandExceptionType("Expected double");

        public SimpleCommandExceptionType dispatcherUnknownCommand() { return UNKNOWN_COMMAND; }
        public SimpleCommandExceptionType dispatcherUnknownArgument() { return UNKNOWN_ARGUMENT; }
        public SimpleCommandExceptionType readerExpectedDouble() { return EXPECTED_DOUBLE; }
    }
}
