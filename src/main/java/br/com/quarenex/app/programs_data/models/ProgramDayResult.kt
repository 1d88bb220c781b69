package br.com.quarenex.app.programs_data.models

/**
 * The program day as programs.day answers it; no screen reads its fields.
 */
class ProgramDayResult
