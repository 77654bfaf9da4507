// Placeholder for the open-measurement service script, which is not shipped here.
