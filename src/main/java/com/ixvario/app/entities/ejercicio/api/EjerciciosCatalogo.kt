/*
 * Holds a fixed, in-memory catalogue of exercises, built when the object is first accessed and
 * never changed afterwards, so its methods can be called in any order. Each entry carries an id
 * from 1 to 73 in ascending order, a display name, a lowercase group string and a path under gifs/
 * inside the app assets. All lookups by id go through porId, which scans the list, and assetGif
 * reuses porId to return the GIF path. filtrar returns either the whole list or a subset whose
 * group matches without regard to case. Weight is decided separately by a set of bodyweight ids,
 * and requierePeso answers by exclusion, so it never consults the catalogue list at all.
 */
package com.ixvario.app.entities.ejercicio.api

import com.ixvario.app.entities.session.model.Ejercicio

/**
 * Catálogo local de ejercicios.
 * Permite resolver nombre, grupo muscular y GIF de cada ejercicio por su id.
 */
object EjerciciosCatalogo {

    private val todos = listOf(
        Ejercicio(1, "Bodyweight Windmill", null, "abdominales", null, "principiante", "gifs/Abdominales/Bodyweight-Windmill.gif"),
        Ejercicio(2, "Cross Body Mountain Climber", null, "abdominales", null, "principiante", "gifs/Abdominales/Cross-Body-Mountain-Climber.gif"),
        Ejercicio(3, "Cross Crunch", null, "abdominales", null, "principiante", "gifs/Abdominales/Cross-Crunch.gif"),
        Ejercicio(4, "Crunch", null, "abdominales", null, "principiante", "gifs/Abdominales/Crunch.gif"),
        Ejercicio(5, "Leg Raise Dragon Flag", null, "abdominales", null, "principiante", "gifs/Abdominales/Leg-Raise-Dragon-Flag.gif"),
        Ejercicio(6, "Reverse Crunch 1", null, "abdominales", null, "principiante", "gifs/Abdominales/Reverse-Crunch-1.gif"),
        Ejercicio(7, "Side Plank Hip Adduction Copenhagen adduction", null, "abdominales", null, "principiante", "gifs/Abdominales/Side-Plank-Hip-Adduction-Copenhagen-adduction.gif"),
        Ejercicio(8, "Standing Cable Crunch", null, "abdominales", null, "principiante", "gifs/Abdominales/Standing-Cable-Crunch.gif"),
        Ejercicio(9, "body saw plank", null, "abdominales", null, "principiante", "gifs/Abdominales/body-saw-plank.gif"),
        Ejercicio(10, "Dumbbell Curl", null, "biceps", null, "principiante", "gifs/Biceps/Dumbbell-Curl.gif"),
        Ejercicio(11, "Dumbbell Preacher Curl", null, "biceps", null, "principiante", "gifs/Biceps/Dumbbell-Preacher-Curl.gif"),
        Ejercicio(12, "High Cable Single Arm Bicep Curl", null, "biceps", null, "principiante", "gifs/Biceps/High-Cable-Single-Arm-Bicep-Curl.gif"),
        Ejercicio(13, "Lever Preacher Curl", null, "biceps", null, "principiante", "gifs/Biceps/Lever-Preacher-Curl.gif"),
        Ejercicio(14, "Prone Incline Biceps Curl", null, "biceps", null, "principiante", "gifs/Biceps/Prone-Incline-Biceps-Curl.gif"),
        Ejercicio(15, "Seated Zottman Curl", null, "biceps", null, "principiante", "gifs/Biceps/Seated-Zottman-Curl.gif"),
        Ejercicio(16, "cable single arm hammer curl", null, "biceps", null, "principiante", "gifs/Biceps/cable-single-arm-hammer-curl.gif"),
        Ejercicio(17, "rope bicep curls", null, "biceps", null, "principiante", "gifs/Biceps/rope-bicep-curls.gif"),
        Ejercicio(18, "waiter curl", null, "biceps", null, "principiante", "gifs/Biceps/waiter-curl.gif"),
        Ejercicio(19, "Bicycle Crunch", null, "cardio", null, "principiante", "gifs/Cardio/Bicycle-Crunch.gif"),
        Ejercicio(20, "Bike", null, "cardio", null, "principiante", "gifs/Cardio/Bike.gif"),
        Ejercicio(21, "Jumping jack", null, "cardio", null, "principiante", "gifs/Cardio/Jumping-jack.gif"),
        Ejercicio(22, "Mountain climber", null, "cardio", null, "principiante", "gifs/Cardio/Mountain-climber.gif"),
        Ejercicio(23, "Skip Jump Rope", null, "cardio", null, "principiante", "gifs/Cardio/Skip-Jump-Rope.gif"),
        Ejercicio(24, "Treadmill ", null, "cardio", null, "principiante", "gifs/Cardio/Treadmill-.gif"),
        Ejercicio(25, "Walk Wave Machine", null, "cardio", null, "principiante", "gifs/Cardio/Walk-Wave-Machine.gif"),
        Ejercicio(26, "bodyweight squat full version", null, "cardio", null, "principiante", "gifs/Cardio/bodyweight-squat-full-version.gif"),
        Ejercicio(27, "power lunge", null, "cardio", null, "principiante", "gifs/Cardio/power-lunge.gif"),
        Ejercicio(28, "Barbell Bent Over Row", null, "espalda", null, "principiante", "gifs/Espalda/Barbell-Bent-Over-Row.gif"),
        Ejercicio(29, "Cable One Arm Lat Pulldown", null, "espalda", null, "principiante", "gifs/Espalda/Cable-One-Arm-Lat-Pulldown.gif"),
        Ejercicio(30, "Cable Straight Arm Pulldown", null, "espalda", null, "principiante", "gifs/Espalda/Cable-Straight-Arm-Pulldown.gif"),
        Ejercicio(31, "Lat Pulldown", null, "espalda", null, "principiante", "gifs/Espalda/Lat-Pulldown.gif"),
        Ejercicio(32, "Seated Cable Row", null, "espalda", null, "principiante", "gifs/Espalda/Seated-Cable-Row.gif"),
        Ejercicio(33, "Seated Row Machine", null, "espalda", null, "principiante", "gifs/Espalda/Seated-Row-Machine.gif"),
        Ejercicio(34, "Smith Machine Bent Over Row", null, "espalda", null, "principiante", "gifs/Espalda/Smith-Machine-Bent-Over-Row.gif"),
        Ejercicio(35, "Top Half Pull up", null, "espalda", null, "principiante", "gifs/Espalda/Top-Half-Pull-up.gif"),
        Ejercicio(36, "close grip cable row", null, "espalda", null, "principiante", "gifs/Espalda/close-grip-cable-row.gif"),
        Ejercicio(37, "Arnold Press", null, "hombros", null, "principiante", "gifs/Hombro/Arnold-Press.gif"),
        Ejercicio(38, "Cable Lateral Raise", null, "hombros", null, "principiante", "gifs/Hombro/Cable-Lateral-Raise.gif"),
        Ejercicio(39, "Dumbbell Front Raise", null, "hombros", null, "principiante", "gifs/Hombro/Dumbbell-Front-Raise.gif"),
        Ejercicio(40, "Dumbbell Lateral Raise", null, "hombros", null, "principiante", "gifs/Hombro/Dumbbell-Lateral-Raise.gif"),
        Ejercicio(41, "Leaning Single Arm Dumbbell Lateral Raise", null, "hombros", null, "principiante", "gifs/Hombro/Leaning-Single-Arm-Dumbbell-Lateral-Raise.gif"),
        Ejercicio(42, "Lever Shoulder Press", null, "hombros", null, "principiante", "gifs/Hombro/Lever-Shoulder-Press.gif"),
        Ejercicio(43, "Rear Delt Machine Flys", null, "hombros", null, "principiante", "gifs/Hombro/Rear-Delt-Machine-Flys.gif"),
        Ejercicio(44, "Standing Dumbbell Overhead Press", null, "hombros", null, "principiante", "gifs/Hombro/Standing-Dumbbell-Overhead-Press.gif"),
        Ejercicio(45, "Two Arm Cable Front Raise", null, "hombros", null, "principiante", "gifs/Hombro/Two-Arm-Cable-Front-Raise.gif"),
        Ejercicio(46, "Chest Dips", null, "pecho", null, "principiante", "gifs/Pecho/Chest-Dips.gif"),
        Ejercicio(47, "Dumbbell Fly", null, "pecho", null, "principiante", "gifs/Pecho/Dumbbell-Fly.gif"),
        Ejercicio(48, "Dumbbell Press 1", null, "pecho", null, "principiante", "gifs/Pecho/Dumbbell-Press-1.gif"),
        Ejercicio(49, "Dumbbell Pullover", null, "pecho", null, "principiante", "gifs/Pecho/Dumbbell-Pullover.gif"),
        Ejercicio(50, "High Cable Crossover", null, "pecho", null, "principiante", "gifs/Pecho/High-Cable-Crossover.gif"),
        Ejercicio(51, "Incline Barbell Bench Press", null, "pecho", null, "principiante", "gifs/Pecho/Incline-Barbell-Bench-Press.gif"),
        Ejercicio(52, "Inner Chest Press Machine", null, "pecho", null, "principiante", "gifs/Pecho/Inner-Chest-Press-Machine.gif"),
        Ejercicio(53, "Pec Deck Fly", null, "pecho", null, "principiante", "gifs/Pecho/Pec-Deck-Fly.gif"),
        Ejercicio(54, "cable single arm hammer curl", null, "pecho", null, "principiante", "gifs/Pecho/cable-single-arm-hammer-curl.gif"),
        Ejercicio(55, "Dumbbell Bulgarian Split Squat", null, "piernas", null, "principiante", "gifs/Pierna/Dumbbell-Bulgarian-Split-Squat.gif"),
        Ejercicio(56, "Heel Elevated Goblet Squat", null, "piernas", null, "principiante", "gifs/Pierna/Heel-Elevated-Goblet-Squat.gif"),
        Ejercicio(57, "LEG EXTENSION", null, "piernas", null, "principiante", "gifs/Pierna/LEG-EXTENSION.gif"),
        Ejercicio(58, "Leg Curl", null, "piernas", null, "principiante", "gifs/Pierna/Leg-Curl.gif"),
        Ejercicio(59, "Leg Press", null, "piernas", null, "principiante", "gifs/Pierna/Leg-Press.gif"),
        Ejercicio(60, "Seated Leg Curl", null, "piernas", null, "principiante", "gifs/Pierna/Seated-Leg-Curl.gif"),
        Ejercicio(61, "Single Leg Dumbbell Side Bridge", null, "piernas", null, "principiante", "gifs/Pierna/Single-Leg-Dumbbell-Side-Bridge.gif"),
        Ejercicio(62, "Sled Hack Squat", null, "piernas", null, "principiante", "gifs/Pierna/Sled-Hack-Squat.gif"),
        Ejercicio(63, "dumbbell lunges", null, "piernas", null, "principiante", "gifs/Pierna/dumbbell-lunges.gif"),
        Ejercicio(64, "smith machine squat", null, "piernas", null, "principiante", "gifs/Pierna/smith-machine-squat.gif"),
        Ejercicio(65, "Bench Dips", null, "triceps", null, "principiante", "gifs/Triceps/Bench-Dips.gif"),
        Ejercicio(66, "Cable Rope Overhead Triceps Extension", null, "triceps", null, "principiante", "gifs/Triceps/Cable-Rope-Overhead-Triceps-Extension.gif"),
        Ejercicio(67, "Dumbbell Kickback", null, "triceps", null, "principiante", "gifs/Triceps/Dumbbell-Kickback.gif"),
        Ejercicio(68, "High Pulley Overhead Tricep Extension", null, "triceps", null, "principiante", "gifs/Triceps/High-Pulley-Overhead-Tricep-Extension.gif"),
        Ejercicio(69, "One Arm Lying Triceps Extension", null, "triceps", null, "principiante", "gifs/Triceps/One-Arm-Lying-Triceps-Extension.gif"),
        Ejercicio(70, "One Arm Reverse Push Down", null, "triceps", null, "principiante", "gifs/Triceps/One-Arm-Reverse-Push-Down.gif"),
        Ejercicio(71, "One arm triceps pushdown", null, "triceps", null, "principiante", "gifs/Triceps/One-arm-triceps-pushdown.gif"),
        Ejercicio(72, "Seated Dumbbell Triceps Extension", null, "triceps", null, "principiante", "gifs/Triceps/Seated-Dumbbell-Triceps-Extension.gif"),
        Ejercicio(73, "Triceps Dips on Floor", null, "triceps", null, "principiante", "gifs/Triceps/Triceps-Dips-on-Floor.gif")
    )

    /** IDs de ejercicios corporales (sin peso). */
    private val idsSinPeso = setOf(
        1, 2, 3, 4, 5, 6, 7,       // abdominales corporales
        9,                         // body saw plank
        19, 20, 21, 22,            // cardio
        23, 24, 25, 26, 27,        // cardio
        35,                        // Top Half Pull up (dominada)
        46,                        // Chest Dips
        65,                        // Bench Dips
        73                         // Triceps Dips on Floor
    )

    /** True si el ejercicio usa peso. */
    fun requierePeso(idEjercicio: Int): Boolean = idEjercicio !in idsSinPeso

    /**
     * Returns the object's own list, not a copy, so every call hands back the same instance with
     * all 73 entries in id order. listOf gives a read-only List view, so callers cannot add or
     * remove entries through it.
     */
    fun todos(): List<Ejercicio> = todos

    /**
     * A null, empty or whitespace-only grupo returns the full list itself. Any other value is
     * compared with each entry's grupo_muscular using equals with ignoreCase, and the text is not
     * trimmed first. For example, "TRICEPS" yields the nine entries 65 to 73. A folder-style name
     * such as "Pierna" yields an empty list, because the stored group is "piernas". A padded value
     * such as " biceps" also yields an empty list, because it is not blank and it does not equal
     * any group. An unmatched group therefore gives an empty list, not null.
     */
    fun filtrar(grupo: String?): List<Ejercicio> =
        if (grupo.isNullOrBlank()) todos
        else todos.filter { it.grupo_muscular.equals(grupo, ignoreCase = true) }

    /**
     * Scans the list linearly, which is at most 73 comparisons, and returns null when no id
     * matches. For example, 0 and 74 both return null, and assetGif passes that null straight
     * through to its caller. Because ids run from 1 with no gaps, porId(10) finds the "Dumbbell
     * Curl" entry at the tenth position. requierePeso does not call this method, so
     * requierePeso(74) returns true even though porId(74) finds nothing. A caller that needs both
     * the exercise and its weight flag should check porId first.
     */
    fun porId(id: Int): Ejercicio? = todos.firstOrNull { it.id_ejercicio == id }

    /** Ruta del GIF dentro de assets. */
    fun assetGif(id: Int): String? = porId(id)?.video_url
}
